/*
 * Opens OpenSettingOnPhone, clicks one of its buttons, and checks the data layer and the started
 * activity. The store is reset once, then the No answer runs before the Yes answer, so the single
 * item counted afterwards can only come from Yes.
 */
package com.obvivio.weathertime.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.wearable.activity.ConfirmationActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataLayerStore;
import com.google.android.gms.wearable.Wearable;
import com.obvivio.weathertime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** The prompt a phone-only settings row opens. */
@RunWith(RobolectricTestRunner.class)
public class OpenOnPhoneTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private OpenSettingOnPhone answer(int button) {
        // setup() takes the activity through create, start and resume before the click; idling the
        // main looper runs whatever the click posted before the caller asserts.
        OpenSettingOnPhone prompt = Robolectric.buildActivity(OpenSettingOnPhone.class, new Intent(context, OpenSettingOnPhone.class)).setup().get();
        prompt.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return prompt;
    }

    private static DataItemBuffer dataLayer(Context context) {
        // A separate client, given one second to connect, reads every item in the store, whichever
        // client wrote it.
        GoogleApiClient phone = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
        phone.blockingConnect(1, TimeUnit.SECONDS);
        return Wearable.DataApi.getDataItems(phone).await();
    }

    @Test
    public void yesAsksThePhoneAndShowsTheConfirmationNoLeavesWithoutWriting() {
        DataLayerStore.reset();
        OpenSettingOnPhone declined = answer(R.id.open_on_phone_no);
        assertTrue(declined.isFinishing());
        // Declining finishes with RESULT_CANCELED and writes nothing to the data layer.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(declined).getResultCode());
        assertEquals(0, dataLayer(context).getCount());

        OpenSettingOnPhone accepted = answer(R.id.open_on_phone_yes);
        DataItemBuffer items = dataLayer(context);
        assertEquals(1, items.getCount());
        assertEquals("/weathertime/openOnPhone", items.get(0).getUri().getPath());
        Intent started = shadowOf(accepted).getNextStartedActivity();
        assertEquals(ConfirmationActivity.class.getName(), started.getComponent().getClassName());
        // The confirmation must carry the open-on-phone animation type; 0 is only the fallback if
        // the extra is missing.
        assertEquals(ConfirmationActivity.OPEN_ON_PHONE_ANIMATION, started.getIntExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, 0));
        assertTrue(accepted.isFinishing());
    }
}
