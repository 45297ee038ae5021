/*
 * JUnit tests for ConnectionInfo that build objects with valid, empty, null, negative and
 * over-long arguments and read the values back through the native peer. They check the exact
 * IllegalArgumentException messages, that a failed constructor leaves the variable null, and that
 * a rejected setter call leaves the earlier value in place. Before each test, setUp installs the
 * JNI library through LibFsmsJniHelper if it is not already there, because ConnectionInfo loads a
 * native library when the class is initialized.
 */
package com.telteno.core;

import java.io.IOException;

import junit.framework.TestCase;

public class ConnectionInfoTest extends TestCase
{
    private static final int MAX_URL_LENGTH = 260;
    
    /**
     * Well over MAX_URL_LENGTH characters, so it trips the length check wherever it is passed.
     */
    private static final String VERY_LONG_URL = "https://www.verylongurl.com.my/blah-blah-blah/yadda-yadda-yadda/blah-blah-blah/yadda-yadda-yadda/blah-blah-blah/yadda-yadda-yadda/blah-blah-blah/yadda-yadda-yadda/blah-blah-blah/yadda-yadda-yadda/blah-blah-blah/yadda-yadda-yadda/blah-blah-blah/yadda-yadda-yadda/blah-blah-blah/yadda-yadda-yadda/blah-blah-blah/yadda-yadda-yadda/blah-blah-blah/yadda-yadda-yadda/blah-blah-blah/yadda-yadda-yadda/la-la-la.html";

    public void testParameterizedConstructor() 
    {
        //valid parameters
        ConnectionInfo connectionInfo = new ConnectionInfo("msp.example", 443, "avs-web/AVS", "proxy1.example", 3128);
        assertNotNull(connectionInfo);
        // A nonzero handle shows that create() returned a native peer.
        assertTrue(connectionInfo.getNativePeer() != 0);
        assertEquals(connectionInfo.getMspAddress(), "msp.example");
        assertEquals(connectionInfo.getMspPort(), 443);
        assertEquals(connectionInfo.getMspFilePath(), "avs-web/AVS");
        assertEquals(connectionInfo.getClientProxyAddress(), "proxy1.example");
        assertEquals(connectionInfo.getClientProxyPort(), 3128);
        
        //no proxy
        ConnectionInfo connectionInfo1 = new ConnectionInfo("msp2.example", 448, "avs-web/AVS", null, 0);
        assertNotNull(connectionInfo1);
        assertTrue(connectionInfo1.getNativePeer() != 0);
        assertEquals(connectionInfo1.getMspAddress(), "msp2.example");
        assertEquals(connectionInfo1.getMspPort(), 448);
        assertEquals(connectionInfo1.getMspFilePath(), "avs-web/AVS");
        assertNull(connectionInfo1.getClientProxyAddress());
        assertEquals(connectionInfo1.getClientProxyPort(), 0);
        
        //empty parameters
        ConnectionInfo connectionInfo2 = new ConnectionInfo("www.example", 501, "avs-web/abcd", "", 0);
        assertNotNull(connectionInfo2);
        assertTrue(connectionInfo2.getNativePeer() != 0);
        assertEquals(connectionInfo2.getMspAddress(), "www.example");
        assertEquals(connectionInfo2.getMspPort(), 501);
        assertEquals(connectionInfo2.getMspFilePath(), "avs-web/abcd");
        // An empty proxy address is read back as null from the native peer, while an empty MSP
        // address is read back as an empty string in testGetSetParameters.
        assertNull(connectionInfo2.getClientProxyAddress());
        assertEquals(connectionInfo2.getClientProxyPort(), 0);
    }
    
    public void testLongUrlInConstructor() 
    {
        boolean exceptionThrown = false;
        ConnectionInfo connectionInfo = null;
        try
        {
            // The MSP address is checked first, so this throws before create() and the assignment
            // to connectionInfo never happens.
            connectionInfo = new ConnectionInfo(VERY_LONG_URL,
                            1212, "avs-web/abcd", "proxy1.example", 2323);
        }
        catch( IllegalArgumentException e )
        {
            assertEquals(e.getMessage(), "Maximum parameter length exceeded.");
            exceptionThrown = true;
        }
        assertTrue( exceptionThrown );
        // Still null because the exception escaped the constructor before the assignment.
        assertNull( connectionInfo );
        
        try
        {
            // The proxy address is the fourth argument checked; the valid MSP address, port and
            // path pass before it fails.
            connectionInfo = new ConnectionInfo("msp2.example",
                            1212, "avs-web/abcd", VERY_LONG_URL, 2323);
        }
        catch( IllegalArgumentException e )
        {
            assertEquals(e.getMessage(), "Maximum parameter length exceeded.");
            exceptionThrown = true;
        }
        assertTrue( exceptionThrown );
        assertNull( connectionInfo );
        
        try
        {
            // Here the file path fails the third check, after the address and MSP port have
            // passed.
            connectionInfo = new ConnectionInfo("msp2.example",
                            1212, VERY_LONG_URL, "proxy1.example", 2323);
        }
        catch( IllegalArgumentException e )
        {
            assertEquals(e.getMessage(), "Maximum parameter length exceeded.");
            exceptionThrown = true;
        }
        assertTrue( exceptionThrown );
        assertNull( connectionInfo );
    }

    public void testNegativePortNumberInConstructor() 
    {
        boolean exceptionThrown = false;
        ConnectionInfo connectionInfo = null;
        try
        {
            // A port of -1 fails the second check, right after the valid MSP address.
            connectionInfo = new ConnectionInfo("www.example",
                    -1, "avs-web/AVS", "proxy1.example", 2323);
        }
        catch( IllegalArgumentException e )
        {
            assertEquals(e.getMessage(), "Socket port number is not valid.");
            exceptionThrown = true;
        }
        assertTrue( exceptionThrown );
        assertNull( connectionInfo );

        try
        {
            // The proxy port is the last argument verified, so every other check passes first.
            connectionInfo = new ConnectionInfo("msp2.example",
                    1212, "avs-web/AVS", "proxy1.example", -2323);
        }
        catch( IllegalArgumentException e )
        {
            assertEquals(e.getMessage(), "Socket port number is not valid.");
            exceptionThrown = true;
        }
        assertTrue( exceptionThrown );
        assertNull( connectionInfo );
    }

    public void testGetSetParameters() 
    {
        //valid parameters
        ConnectionInfo connectionInfo = new ConnectionInfo("msp2.example", 0, "avs-web/AVS", null, 0);
        connectionInfo.setMspAddress("www.example");
        assertEquals(connectionInfo.getMspAddress(), "www.example");
        
        connectionInfo.setMspPort(8080);
        assertEquals(connectionInfo.getMspPort(), 8080);
        
        connectionInfo.setMspFilePath("avs-web/AVS");
        assertEquals(connectionInfo.getMspFilePath(), "avs-web/AVS");
        
        connectionInfo.setClientProxyAddress("10.70.0.7");
        assertEquals(connectionInfo.getClientProxyAddress(), "10.70.0.7");
        
        connectionInfo.setClientProxyPort(4040);
        assertEquals(connectionInfo.getClientProxyPort(), 4040);
        
        //set zero values
        connectionInfo.setMspPort(0);
        assertEquals(connectionInfo.getMspPort(), 0);
        
        connectionInfo.setClientProxyAddress(null);
        assertNull( connectionInfo.getClientProxyAddress() );
        
        connectionInfo.setClientProxyPort(0);
        assertEquals(connectionInfo.getClientProxyPort(), 0);
    
        //set empty strings
        connectionInfo.setMspAddress( "" );
        assertEquals( connectionInfo.getMspAddress(), "" );
        
        connectionInfo.setMspFilePath( "" );
        assertEquals( connectionInfo.getMspFilePath(), "" );
        
        connectionInfo.setClientProxyAddress("");
        // As in the constructor case, an empty proxy address comes back as null.
        assertNull( connectionInfo.getClientProxyAddress() );
    }
    
    public void testSetLongUrlParameters() 
    {
        boolean exceptionThrown = false;
        //set a very long string - an exception should be thrown and value - unchanged
        ConnectionInfo connectionInfo = new ConnectionInfo("msp.example", 443, "avs-web/AVS", "proxy1.example", 3128);
        assertNotNull(connectionInfo);
        //set msp address
        try
        {
            // The length check runs before the native setter, so the old MSP address must still be
            // stored after the exception.
            connectionInfo.setMspAddress(VERY_LONG_URL);
        }
        catch( IllegalArgumentException e )
        {
            assertEquals(e.getMessage(), "Maximum parameter length exceeded.");
            exceptionThrown = true;
        }
        assertTrue( exceptionThrown );
        assertNotNull(connectionInfo);
        assertEquals( connectionInfo.getMspAddress(), "msp.example" );
        //set msp file path
        try
        {
            connectionInfo.setMspFilePath( VERY_LONG_URL );
        }
        catch( IllegalArgumentException e )
        {
            assertEquals(e.getMessage(), "Maximum parameter length exceeded.");
            exceptionThrown = true;
        }
        assertTrue( exceptionThrown );
        assertNotNull(connectionInfo);
        // The earlier file path is expected to survive the rejected update.
        assertEquals( connectionInfo.getMspFilePath(), "avs-web/AVS" );
        //set proxy address
        exceptionThrown = false;
        try
        {
            connectionInfo.setClientProxyAddress( VERY_LONG_URL );
        }
        catch( IllegalArgumentException e )
        {
            assertEquals(e.getMessage(), "Maximum parameter length exceeded.");
            exceptionThrown = true;
        }
        assertTrue( exceptionThrown );
        assertNotNull(connectionInfo);
        assertEquals( connectionInfo.getClientProxyAddress(), "proxy1.example");
    }
    
    public void testSetNegativePortNumbers()
    {
        boolean exceptionThrown = false;
        //set negative port numbers - an exception should be thrown and value - unchanged
        ConnectionInfo connectionInfo = new ConnectionInfo("msp.example", 443, "avs-web/AVS", "proxy1.example", 3128);
        assertNotNull(connectionInfo);
        //set MSP port
        try
        {
            // -10 is rejected by verifySocketPortNumber before the native call, leaving 443 in
            // place.
            connectionInfo.setMspPort(-10);
        }
        catch( IllegalArgumentException e )
        {
            assertEquals(e.getMessage(), "Socket port number is not valid.");
            exceptionThrown = true;
        }
        assertTrue( exceptionThrown );
        assertNotNull(connectionInfo);
        assertEquals( connectionInfo.getMspPort(), 443 );
        //set proxy port
        exceptionThrown = false;
        try
        {
            // A negative proxy port is rejected the same way, leaving 3128.
            connectionInfo.setClientProxyPort( -1111 );
        }
        catch( IllegalArgumentException e )
        {
            assertEquals(e.getMessage(), "Socket port number is not valid.");
            exceptionThrown = true;
        }
        assertTrue( exceptionThrown );
        assertNotNull(connectionInfo);
        assertEquals( connectionInfo.getClientProxyPort(), 3128);
    }
    
    public void testInvalidNullMspAddress()
    {
        boolean exceptionThrown = false;
        //set illegal null mspAddress
        ConnectionInfo connectionInfo = null;
        try
        {
            // Both the MSP address and the file path are null, but the address is verified first,
            // so its message is the one reported.
            connectionInfo = new ConnectionInfo( null , 0, null, null, 0 );
        }
        catch( IllegalArgumentException e )
        {
            assertEquals(e.getMessage(), "MSP address cannot be null.");
            exceptionThrown = true;
        }
        assertTrue( exceptionThrown );
        assertNull( connectionInfo );
        //set illegal null to already created object
        ConnectionInfo connectionInfo1 = new ConnectionInfo("msp2.example", 443, "avs-web/AVS", null, 0);
        assertNotNull(connectionInfo1);
        exceptionThrown = false;
        try
        {
            // Setters apply the same null check as the constructor, and the stored address stays
            // msp2.example.
            connectionInfo1.setMspAddress( null );
        }
        catch( IllegalArgumentException e )
        {
            assertEquals(e.getMessage(), "MSP address cannot be null.");
            exceptionThrown = true;
        }
        assertTrue( exceptionThrown );
        assertNotNull(connectionInfo1);
        assertEquals( connectionInfo1.getMspAddress(), "msp2.example" );
    }
    
    public void testInvalidNullMspFilePath()
    {
        boolean exceptionThrown = false;
        //set illegal null mspFilePath
        ConnectionInfo connectionInfo = null;
        try
        {
            // The address is valid here, so the null file path is the first failure and yields the
            // path message.
            connectionInfo = new ConnectionInfo( "msp2.example" , 443, null, null, 0 );
        }
        catch( IllegalArgumentException e )
        {
            assertEquals(e.getMessage(), "MSP path cannot be null.");
            exceptionThrown = true;
        }
        assertTrue( exceptionThrown );
        assertNull( connectionInfo );
        //set illegal null to already created object
        ConnectionInfo connectionInfo1 = new ConnectionInfo("msp2.example", 443, "avs-web/AVS", null, 0);
        assertNotNull(connectionInfo1);
        exceptionThrown = false;
        try
        {
            connectionInfo1.setMspFilePath( null );
        }
        catch( IllegalArgumentException e )
        {
            assertEquals(e.getMessage(), "MSP path cannot be null.");
            exceptionThrown = true;
        }
        assertTrue( exceptionThrown );
        assertNotNull(connectionInfo1);
        assertEquals( connectionInfo1.getMspFilePath(), "avs-web/AVS" );
    }

    @Override
    protected void setUp() 
    {
        //copy jni library
        if (!LibFsmsJniHelper.installed()) 
        {
            try 
            {
                // Runs only when the library is not yet installed; an IOException prints its stack
                // trace and fails the test, since every test here creates a ConnectionInfo and
                // needs the native library.
                LibFsmsJniHelper.install();
            } 
            catch (IOException e) 
            {
                e.printStackTrace();
                fail("ConnectionInfoTest::setUp: failed to copy jni library!");
            }
        }
    }
}
