/*
 * Shared constants for requests to a BLE proxy service: extra keys and their values, a broadcast
 * action, request codes and result codes.
 */
package com.samsung.android.library.beaconmanager;

public class BleProxy {
        public static final String RESULT_KEY = "RESULT";
        public static final String RESULT_PACKET = "PACKAGE";
        
        /**
         * Keys for extras naming the registering package and the packet format and mask to filter
         * on.
         */
        public static final String REGISTERED_INTENT = "register_intent";
        public static final String PACKAGE_NAME = "package_name";
        public static final String BLE_PACKET_FILTER_FORMAT = "packet_format";
        public static final String BLE_PACKET_FILTER_MASK = "packet_mask";
        
        /**
         * Key for the screen state in which a filter works, followed by its three accepted values.
         */
        public static final String BLE_WORKING_LCD_STATE = "lcd_state";
        public static final String WORKING_LCD_ON = "LCD_ON";
        public static final String WORKING_LCD_OFF = "LCD_OFF";
        public static final String WORKING_LCD_ON_OFF = "LCD_ON_OFF";
        
        public static final String ACTION_INTENT_REGISTER_RESULT = "com.samsung.android.beaconmanager.intent_register_intent";
        
        /**
         * Request codes come in register/unregister pairs for two kinds of filter.
         */
        public static final int REGISTER_BLE_FILTER = 1;
        public static final int UNREGISTER_BLE_FILTER = 2;
        public static final int REGISTER_PROXY_FILTER = 3;
        public static final int UNREGISTER_PROXY_FILTER = 4;
        
        /**
         * Zero means success; each failure code is negative.
         */
        public static final int NO_ERROR = 0;
        public static final int ERROR_NOT_SUPPORT_ACTION = -1;
        public static final int ERROR_WRONG_INPUT_ARG = -2;
        public static final int ERROR_PACKAGE_NOT_EXIST = -3;

}
