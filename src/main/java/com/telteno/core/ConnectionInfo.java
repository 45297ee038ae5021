/*
 * Keeps the MSP connection settings (MSP address, port and file path, plus an optional client
 * proxy address and port) in a native object and exposes them through Java getters and setters.
 * The constructor validates every argument, then creates the native peer and writes all five
 * values in one call. Each setter validates its one value before passing it to native code, so a
 * rejected value never reaches the peer. The peer handle lives in mPeer, which every native
 * accessor takes as its first argument, and finalize releases it once.
 */
package com.telteno.core;

import com.telteno.common.FileNameProvider;

public class ConnectionInfo 
{
    //private constants
    private static final String OPERATION_FAILED = "Operation failed.";
    private static final String NULL_MSP_ADDRESS_PARAMETER = "MSP address cannot be null.";
    private static final String NULL_MSP_PATH_PARAMETER = "MSP path cannot be null.";
    private static final String INVALID_PORT_NUMBER = "Socket port number is not valid.";
    private static final String PARAMETER_LENGTH_TOO_LONG = "Maximum parameter length exceeded.";
    //public constants
    public static final int MAX_URL_LENGTH = 260;

    //public methods
    public ConnectionInfo(String mspAddress, int mspPort, String mspFilePath,
            String clientProxyAddress, int clientProxyPort)
    {
        //verify the parameters
        verifyMspAddress(mspAddress);
        verifySocketPortNumber(mspPort);
        verifyMspFilePath(mspFilePath);
        verifyProxyAddress(clientProxyAddress);
        verifySocketPortNumber(clientProxyPort);
        //start creating
        mPeer = create();
        setAllParams(mPeer, mspAddress, mspPort, mspFilePath, clientProxyAddress, clientProxyPort);
    }
    
    public long getNativePeer()
    {
        // Raw native handle; it is nonzero after a successful construction and becomes 0 once
        // destroy() has released the peer.
        return mPeer;
    }

    public String getMspAddress()
    {
        return getMspAddress(mPeer);
    }

    public void setMspAddress(String mspAddress)
    {
        verifyMspAddress(mspAddress);
        // Validation comes first, so an invalid value throws IllegalArgumentException and the
        // stored value stays as it was; only a false from the native call turns into
        // RuntimeException.
        if ( false == setMspAddress(mPeer, mspAddress))
        {
            throw new RuntimeException(OPERATION_FAILED);
        }
    }

    public int getMspPort()
    {
        return getMspPort(mPeer);
    }

    public void setMspPort(int mspPort)
    {
        verifySocketPortNumber(mspPort);
        if ( false == setMspPort(mPeer, mspPort))
        {
            throw new RuntimeException(OPERATION_FAILED);
        }
    }

    public String getMspFilePath()
    {
        return getMspFilePath(mPeer);
    }

    public void setMspFilePath(String mspFilePath)
    {
        verifyMspFilePath(mspFilePath);
        if ( false == setMspFilePath(mPeer, mspFilePath))
        {
            throw new RuntimeException(OPERATION_FAILED);
        }
    }

    public String getClientProxyAddress()
    {
        return getClientProxyAddress(mPeer);
    }

    public void setClientProxyAddress( String clientProxyAddress )
    {
        verifyProxyAddress(clientProxyAddress);
        if( false == setClientProxyAddress(mPeer, clientProxyAddress) )
        {
            throw new RuntimeException( OPERATION_FAILED );
        }
    }

    public int getClientProxyPort()
    {
        return getClientProxyPort(mPeer);
    }

    public void setClientProxyPort(int clientProxyPort)
    {
        verifySocketPortNumber(clientProxyPort);
        if( false == setClientProxyPort(mPeer, clientProxyPort) )
        {
            throw new RuntimeException( OPERATION_FAILED );
        }
    }
    
    /**
     * Rejects null and anything over MAX_URL_LENGTH; the empty string passes.
     */
    public void verifyMspAddress( String mspAddress )
    {
        //can't be null
        if( null == mspAddress )
        {
            throw new IllegalArgumentException( NULL_MSP_ADDRESS_PARAMETER );
        }
        //can't be too long
        if( MAX_URL_LENGTH < mspAddress.length() )
        {
            throw new IllegalArgumentException( PARAMETER_LENGTH_TOO_LONG );
        }
    }
    
    public void verifyMspFilePath( String mspFilePath )
    {
        //can't be null
        if( null == mspFilePath )
        {
            throw new IllegalArgumentException( NULL_MSP_PATH_PARAMETER );
        }
        //can't be too long
        if( MAX_URL_LENGTH < mspFilePath.length() )
        {
            throw new IllegalArgumentException( PARAMETER_LENGTH_TOO_LONG );          
        }
    }
    
    public void verifyProxyAddress( String proxyAddress )
    {
        //can be null, but should not exceed certain length
        if( ( null != proxyAddress ) && ( MAX_URL_LENGTH < proxyAddress.length() ) )
        {
            throw new IllegalArgumentException( PARAMETER_LENGTH_TOO_LONG );    
        }
    }
    
    public void verifySocketPortNumber( int portNumber )
    {
        //negative port numbers are not valid
        if( 0 > portNumber )
        {
            throw new IllegalArgumentException( INVALID_PORT_NUMBER );
        }
    }
    
    //loads the appropriate library
    
    static
    {
        //load the client engine
        System.load(FileNameProvider.getFsmsJniLibraryFilePath());
    }
    
    //private methods
    private native String getMspAddress(long peer);
    /**
     * Each native accessor works on the peer identified by the handle passed in, so they all rely
     * on mPeer having come from create().
     */
    private native boolean setMspAddress(long peer, String mspAddress);
    
    private native int getMspPort(long peer);
    private native boolean setMspPort(long peer, int mspPort);
    
    private native String getMspFilePath(long peer);
    private native boolean setMspFilePath(long peer, String mspFilePath);
    
    private native String getClientProxyAddress(long peer);
    private native boolean setClientProxyAddress(long peer, String clientProxyAddress);
    
    private native int getClientProxyPort(long peer);
    private native boolean setClientProxyPort(long peer, int clientProxyPort);

    private native long create();
    private native void destroy(long peer);
    private native boolean setAllParams(long peer, String mspAddress, int mspPort,
            String mspFilePath, String clientProxyAddress, int clientProxyPort);
    
    @Override
    protected void finalize()
    {
        //release program memory
        destroy();
    }
    
    private synchronized void destroy()
    {
        // The zero check plus resetting mPeer makes repeated calls release the native object only
        // once, and synchronized keeps two callers from both seeing the old handle.
        if (0 != mPeer)
        {
            destroy( mPeer );
            mPeer = 0;
        }
    }
    
    private long mPeer;
}
