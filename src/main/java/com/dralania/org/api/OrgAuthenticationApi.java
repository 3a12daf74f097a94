/*
 * Declares a static commitData method taking a Context, whose body does nothing.
 */
package com.dralania.org.api;

import android.content.Context;

public class OrgAuthenticationApi {
    public static void commitData(Context mContext){
    }
}
