/*
 * Host part, not a test: the app's own BaseApplication, with storage laid out as on a device for
 * each test. Robolectric keeps the public Pictures folder outside the external storage, where the
 * app's file provider looks for it, and gives every test new folders, while the support library's
 * FileProvider keeps the folders it read first for the whole process. So before each test the
 * public folders move under the external storage and the provider forgets its folders. Named in
 * robolectric.properties.
 */
package com.ixranix.base;

import android.os.Environment;
import android.support.v4.content.FileProvider;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

public class TestBaseApplication extends BaseApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
    }
}
