/*
 * Checks that turning flash on asks for the camera permission, that a refusal leaves both the
 * switch and the stored setting off, and that with the permission granted one click saves flash as
 * on.
 */
package com.dornetec.lightsaber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.CompoundButton;

import com.dornetec.lightsaber.util.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Test
    public void flashNeedsTheCameraPermission() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CompoundButton flash = settings.findViewById(R.id.flashSwitch);

        // Flash is off by default, so this click turns it on and, without the permission, requests
        // it instead of saving.
        flash.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Robolectric does not answer the request, so the test delivers a refusal itself.
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(flash.isChecked());
        assertFalse(AppSettings.isFlashEnabled(settings));

        // Once the permission is granted, the click saves at once without a new request.
        shadowOf(settings).grantPermissions(Manifest.permission.CAMERA);
        flash.performClick();
        assertTrue(AppSettings.isFlashEnabled(settings));
    }
}
