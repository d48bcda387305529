package com.garnorio.ccsdkbase;

/**
 * 资源id
 */
public final class R {



    private R() {
    }

    public static final class xml {


        public static final int file_paths = 0x7f0c0001;

        private xml() {

        }
    }


    public static final class string {
        public static final int lion_text_copy = 0x7f0b02d4;

        public static final int lion_text_sdk_name = 0x7f0b02d5;

        private string() {
        }
    }

    public static final class attr {

        public static final int lion_plugin_attr = 0x7f020015;

        private attr() {
        }
    }

}
