package com.telteno.core;

/**
 * Set of string constants to extract parameters from received intent.
 *
 */
public class UpdaterIntentExtendedDataName
{
    /**
     * Parameter indicating that the update is user defined (started by user).
     */
    public static final String UPDATER_PARAMETER_IS_MANUAL_UPDATE = "com.telteno.core" + ".UpdaterParameterIsManualUpdate";
    
    /**
     * Parameter indicating that the update is activation or not.
     */
    public static final String UPDATER_PARAMETER_IS_ACTIVATION     = "com.telteno.core" + ".UpdaterParameterIsActivation";
    
    /**
     * Parameter containing value of subscription number.
     */
    public static final String UPDATER_PARAMETER_SUBSCRIPTION_NUMBER = "com.telteno.core" + ".UpdaterParameterSubscriptionNumber";
    
    /**
     * Parameter containing value of long subscription number.
     */
    public static final String UPDATER_PARAMETER_SUBSCRIPTION_NUMBER_LONG = "com.telteno.core" + ".UpdaterParameterSubscriptionNumberLong";
    
    /**
     * Parameter containing path of the file which used to perform Product Activation.
     */
    public static final String UPDATER_PARAMETER_ACTIVATION_FILE_PATH = "com.telteno.core" + ".UpdaterParameterActivationFilePath";
}
