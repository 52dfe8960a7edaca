/*
 * Hosts the filter experience fragment in its own activity. On creation it loads the bundled
 * filter pack JSON assets into the shared FilterRegistry, but only when the registry holds none
 * yet. It then records a preference flag and adds a FragmentFilterExperience under its default
 * tag, unless the fragment manager has already restored one. Back presses, and activity results
 * with request code 1003, go to that fragment, which is found again by tag each time. Closing the
 * panel removes the fragment and finishes the activity.
 */
package com.bridato.makeup.plus.camera.photo.editor.filter;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.elvaren.android.filter.FilterRegistry;
import com.elvaren.base.util.AssetUtil;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyActivity;
import com.bridato.makeup.plus.camera.photo.editor.edit.FragmentFilterExperience;

public class FilterExActivity extends CandyActivity {

    public static String tagFilterEx = "tag_filter_ex";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_ex);

        // Load the bundled filter packs if they are not loaded yet
        if (!FilterRegistry.INSTANCE.hasFilters()) {
            // Skipped when the registry already holds packs, so a recreated activity does
            // not load the packs a second time.
            FilterRegistry.INSTANCE.loadFilters(this,
                    AssetUtil.readAsset(this, "filter_pack_premium.json"),
                    AssetUtil.readAsset(this, "filter_pack_selfie.json"),
                    AssetUtil.readAsset(this, "filter_pack_basic.json"),
                    AssetUtil.readAsset(this, "filter_pack_yummy.json"),
                    AssetUtil.readAsset(this, "filter_pack_bluehawaii.json"),
                    AssetUtil.readAsset(this, "filter_pack_limitededition.json"),
                    AssetUtil.readAsset(this, "filter_pack_newyork.json")
            );
        }
        // Written on every creation, recreations included, so the flag is set once this screen has
        // been opened at least once.
        prefs.edit().putBoolean("isFilterEx", true).apply();


        // A fragment restored after recreation is reused, so a second panel is not stacked in the
        // frame.
        FragmentFilterExperience restored = findExperienceFragment();
        FragmentFilterExperience f = restored != null ? restored : FragmentFilterExperience.newInstance();
        Bundle args = new Bundle();
        args.putString("navFunction", "filter_experience_sight");
        args.putBoolean("isFirstUse", true);
        // Only a new instance gets the arguments; a restored fragment keeps the arguments it was
        // first created with.
        if (restored == null) {
            f.setArguments(args);
        }
        // Set on both new and restored fragments, because a listener object is not saved with the
        // fragment across recreation.
        f.setSwitchListener(new FragmentFilterExperience.FilterPanelListener() {
            @Override
            public void onClose() {
                if (FilterExActivity.this.findExperienceFragment() != null) {
                    // The state-loss commit lets removal go through even if the activity state was
                    // already saved; finish follows either way.
                    getSupportFragmentManager().beginTransaction().remove(FilterExActivity.this.findExperienceFragment()).commitAllowingStateLoss();
                }
                finish();
            }

            @Override
            public void onSelfieSelected() {

            }

            @Override
            public void onSightSelected() {

            }
        });
        // Added under DEFAULT_TAG so that findExperienceFragment can find it again by tag.
        if (restored == null) {
            // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws after
            // state has been saved.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_filter_edit, f, FragmentFilterExperience.DEFAULT_TAG)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance: if its onBackPressed returns true, it has consumed
        // the press and the activity stays open.
        if (this.findExperienceFragment() != null && this.findExperienceFragment().onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    private FragmentFilterExperience findExperienceFragment() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(FragmentFilterExperience.DEFAULT_TAG);
        // Returns null both when nothing is registered under the tag and when the fragment there
        // is of another type.
        return f != null && f instanceof FragmentFilterExperience ? (FragmentFilterExperience) f : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1003 is forwarded; every other result is handled by the superclass
        // alone.
        if (requestCode == 1003 && this.findExperienceFragment() != null) {
            this.findExperienceFragment().onActivityResult(requestCode, resultCode, data);
        }
    }
}
