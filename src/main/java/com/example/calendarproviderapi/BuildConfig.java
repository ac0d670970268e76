package com.example.calendarproviderapi;

import com.probelytics.runtime.ClassMetadata;
import com.probelytics.runtime.FieldMetadata;
import com.probelytics.runtime.MethodMetadata;
import com.probelytics.runtime.OnEnterToggle;
import com.probelytics.runtime.OnThrowToggle;
import com.probelytics.runtime.RT;

@ClassMetadata(clazz = -918677856034439184L,
               container = -918677856034439184L,
               user = true)
public final class BuildConfig {

    static {
        RT.onClassInit(BuildConfig.class);
    }

    @FieldMetadata(field = -1156935667594745408L) public static final String FLAVOR = "";
    @FieldMetadata(field = -2169775047783415935L) public static final String BUILD_TYPE = "release";
    @FieldMetadata(field = -1204955295841539480L) public static final String APPLICATION_ID = "com.example.calendarproviderapi";
    @FieldMetadata(field = 4326931165822321536L) public static final String VERSION_NAME = "1.0";
    @FieldMetadata(field = 4303330831227675492L) public static final int VERSION_CODE = 1;
    @FieldMetadata(field = 62168359315505697L) public static final boolean DEBUG = false;

    @MethodMetadata(method = -32607798163800453L) public BuildConfig() {
        try { if($ON_ENTER_TOGGLE) RT.onEnter(-2826521184492573540L,null); }
        catch (Throwable e) { if($ON_THROW_TOGGLE) RT.onThrow(e,-2826521184492573540L,null); throw e; }
    }
    @OnEnterToggle private static boolean $ON_ENTER_TOGGLE;
    @OnThrowToggle private static boolean $ON_THROW_TOGGLE;
}
