package com.common.numberpassword;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
        public static final int numberCount=0x7f0100ad;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020214;
        public static final int numberpassowrd_shape_border_normal=0x7f0203d9;
        public static final int numberpassword_shape_dot=0x7f0203da;
    }
    public static final class layout {
        public static final int number_password_item=0x7f0301d1;
    }
    public static final class menu {
        public static final int main=0x7f0e0000;
    }
    public static final class string {
        public static final int action_settings=0x7f060618;
        public static final int app_name=0x7f0600a4;
        public static final int hello_world=0x7f06061d;
    }
    public static final class id {
        public static final int action_settings=0x7f0d09de;
        public static final int et_number_password=0x7f0d069f;
        public static final int img_number_password=0x7f0d06a0;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070017;
        public static final int activity_vertical_margin=0x7f070056;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080004;
        public static final int AppTheme=0x7f080085;
    }
    public static final class styleable {
        /** Attributes that can be used with a NumberPassword.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #NumberPassword_numberCount com.common.numberpassword:numberCount}</code></td><td></td></tr>
           </table>
           @see #NumberPassword_numberCount
         */
        public static final int[] NumberPassword={
            0x7f0100ad
        };
        /**
          <p>This symbol is the offset where the {@link com.common.numberpassword.R.attr#numberCount}
          attribute's value can be found in the {@link #NumberPassword} array.

          @attr name com.common.numberpassword:numberCount
        */
        public static final int NumberPassword_numberCount=0;
    };
}
