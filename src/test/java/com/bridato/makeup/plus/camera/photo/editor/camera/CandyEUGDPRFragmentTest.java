/*
 * Checks the consent fragment inside a bare host activity. It clicks the privacy and terms links,
 * reads each started intent, and opens the contracts screen from it to check the text. Then it
 * clicks agree and checks the callback.
 */
package com.bridato.makeup.plus.camera.photo.editor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bridato.makeup.plus.camera.photo.editor.R;
import com.elvaren.base.eugdpr.ContractsActvity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CandyEUGDPRFragmentTest {

    /**
     * Builds the contracts activity from a captured intent and returns its contract text, so each
     * link is judged by what the started screen shows.
     */
    private static String contract(Intent intent) {
        ContractsActvity contracts = Robolectric.buildActivity(ContractsActvity.class, intent).setup().get();
        return ((TextView) contracts.findViewById(R.id.tv_contract)).getText().toString();
    }

    @Test
    public void consentScreenLinksOpenThePolicyAndTheTermsAndAgreeIsHeard() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The container takes the id bg because the transaction below adds the fragment to that
        // id.
        FrameLayout container = new FrameLayout(host);
        container.setId(R.id.bg);
        host.setContentView(container);
        List<String> agreed = new ArrayList<>();
        CandyEUGDPRFragment consent = CandyEUGDPRFragment.newInstance(v -> agreed.add("agree"));
        host.getSupportFragmentManager().beginTransaction().add(R.id.bg, consent, CandyEUGDPRFragment.TAG).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        consent.getView().findViewById(R.id.tv_privacy).performClick();
        Intent privacy = shadowOf(host).getNextStartedActivity();
        assertEquals(ContractsActvity.class.getName(), privacy.getComponent().getClassName());
        // The type extra picks the text the contracts screen shows: 1 here and 0 for terms. The -1
        // default makes a missing extra fail.
        assertEquals(1, privacy.getIntExtra("type", -1));
        assertTrue(contract(privacy).startsWith("Privacy Policy"));

        consent.getView().findViewById(R.id.tv_term).performClick();
        Intent terms = shadowOf(host).getNextStartedActivity();
        assertEquals(0, terms.getIntExtra("type", -1));
        assertTrue(contract(terms).contains("Applicable law"));

        consent.getView().findViewById(R.id.btn_agree).performClick();
        // A list rather than a flag also proves that the listener ran exactly once.
        assertEquals(List.of("agree"), agreed);
    }
}
