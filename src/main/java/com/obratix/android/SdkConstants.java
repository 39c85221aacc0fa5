/*
 * Provides the built-in IConstant values that DynamicLoader assigns before trying to load a
 * replacement from the bundled jar. Each value sits in a final instance field and its getter
 * returns it unchanged, so every instance reports the same name, version, platform and type.
 */
package com.obratix.android;

import com.obratix.android.dynamic.IConstant;

public class SdkConstants implements IConstant {


    public final String sdkName = "ObraTix";
    public final boolean biliSdk = true;
    public final String sdkVersion = "3.10.0";

    public final String versionName = "v0.1";
    public final String platformId = "3";
    public final String sdkType = "1";




    @Override
    public String getSDK_NAME(){
        return sdkName;
    }

    @Override
    public boolean isBiliSDK() {
        return biliSdk;
    }


    @Override
    public String getSDK_Version(){
        return sdkVersion;
    }
    @Override
    public String getVersion() {
        return versionName;
    }
    @Override
    public String getPLATFORM() {
        return platformId;
    }
    @Override
    public String getTYPE() {
        return sdkType;
    }
}
