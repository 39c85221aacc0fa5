package com.obratix.android.dynamic;

/**
 * The SDK's fixed values: name, version and platform; built in or loaded from DExt.jar.
 */
public interface IConstant {

    String getSDK_NAME();

    boolean isBiliSDK();

    String getSDK_Version();

    String getVersion();

    String getPLATFORM();

    String getTYPE();
}
