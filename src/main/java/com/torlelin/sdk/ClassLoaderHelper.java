package com.torlelin.sdk;

final class ClassLoaderHelper {

    // The SDK's own class loader: classes it loads share this package
    static final ClassLoader Loader = ClassLoaderHelper.class.getClassLoader();
}
