package com.bridato.makeup.plus.camera.photo.editor.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.GestureDetector;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.elvaren.android.engine.view.ImageSurface;
import com.elvaren.base.ui.ScaleImageView;
import com.elvaren.base.ui.ScaleTextView;
import com.elvaren.base.ui.StartPointSeekBar;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyActivity;
import com.bridato.makeup.plus.camera.photo.editor.base.CandySnackbarFragment;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.JPBeautyFragment;
import com.bridato.makeup.plus.camera.photo.editor.image.ImageSaver;
import com.bridato.makeup.plus.camera.photo.editor.image.StorageUtils;

public class FragmentEditImage extends EditFragment implements ImageSaver.SaveCallback,
		StartPointSeekBar.OnSeekBarChangeListener {

	private ScaleTextView titleText;
	private ScaleTextView actionText;
	private ScaleTextView leftText;
	private ScaleTextView rightText;
	private ConstraintLayout bottomBarLayout2;
	private ScaleImageView toolButton;
	private ConstraintLayout bottomBarLayout;
	private boolean canEdit;
	private boolean isBusy;
	private boolean hasUnsavedChanges;
	private boolean busy;
	private JPBeautyFragment activeBeautyFragment;
	private ConstraintLayout rootLayout;
	private ImageSurface imageSurface;
	private View overlayView;
	private GestureDetector gestureDetector;
	private ScaleTextView hintText2;

	private int defaultSize = 120;

	private boolean isResized = false;

	public static class LabelEvent {
		private String label;
		private int first;
		private int second;

		public LabelEvent(String label, int first, int second) {
			this.label = label;
			this.first = first;
			this.second = second;
		}

		public String getLabel() {
			return label;
		}

		public int getSecond() {
			return second;
		}

		public int getFirst() {
			return first;
		}
	}

	public static class PairEvent {
		private int first;
		private int second;

		public PairEvent(int first, int second) {
			this.first = first;
			this.second = second;
		}

		public int getSecond() {
			return second;
		}

		public int getFirst() {
			return first;
		}
	}

	public interface OnToggleListener {
		void onResult(boolean show);
	}

	public interface OnActionListener {
		void onAction();
	}

	/**
	 * Does nothing while the active beauty fragment has input locked or the screen is busy, so a
	 * second save prompt cannot stack on a running operation.
	 */
	private void showSaveDialog(boolean needDisableToolbar) {
		if (activeBeautyFragment != null && activeBeautyFragment.isInputLocked()) {
			return;
		}
		if (busy) {
			return;
		}
		// A photo counts as a camera shot when the temp file path contains the non-empty camera
		// folder path; an empty camera path never matches.
		boolean isCameraPhoto = false;
		if (com.bridato.makeup.plus.camera.photo.editor.common.AppSettings.tempFilePath != null &&
				!com.bridato.makeup.plus.camera.photo.editor.common.AppSettings.tempFilePath.isEmpty() &&
				!StorageUtils.getCameraPath(getActivity()).isEmpty() &&
				com.bridato.makeup.plus.camera.photo.editor.common.AppSettings.tempFilePath.contains(StorageUtils.getCameraPath(getActivity()))) {
			isCameraPhoto = true;
		}
		// The toolbar block is only applied when the activity already holds a snackbar fragment.
		if (((CandyActivity) getActivity()).getSnackbarFragment() != null) {
			((CandyActivity) getActivity()).setFragmentBlocked(needDisableToolbar);
		}

		final CandySnackbarFragment snackbarFragment = CandySnackbarFragment.newInstance(
				false,
				getString(com.bridato.makeup.plus.camera.photo.editor.R.string.edit_save_new_file).replace(".", "").replace(",", ""),
				getString(com.bridato.makeup.plus.camera.photo.editor.R.string.edit_new_file),
				getString(com.bridato.makeup.plus.camera.photo.editor.R.string.edit_overwrite),
				new CandySnackbarFragment.ActionListener() {
					@Override
					public void onPositive() {

						// The flag is set just before the check, so this path always calls
						// runSaveImage.
						isResized = true;
						if (isResized) {
							runSaveImage();
						} else {
							saveBitmapToStorage();
						}
						hasUnsavedChanges = false;
						// Pairs with requestSave, which set this flag to false.
						com.bridato.makeup.plus.camera.photo.editor.common.AppSettings.isFlashOn = true;
						((CandyActivity) getActivity()).getSnackbarFragment().onBackPressed();
					}

					@Override
					public void onNegative() {
						// The flag is cleared just before the check, so this path always calls
						// saveBitmapToStorage.
						isResized = false;
						if (isResized) {
							runSaveImage();
						} else {
							saveBitmapToStorage();
						}
						hasUnsavedChanges = false;
						com.bridato.makeup.plus.camera.photo.editor.common.AppSettings.isFlashOn = true;
						isResized = false;
						((CandyActivity) getActivity()).getSnackbarFragment().onBackPressed();
					}

					@Override
					public void onDismissed() {
					}
				});

		if (isCameraPhoto) {
			//照相结果不允许取消
			snackbarFragment.setCancelEnabled(false);
		}
		getActivity().getSupportFragmentManager().beginTransaction()
				.add(com.bridato.makeup.plus.camera.photo.editor.R.id.frame_dialog, snackbarFragment, CandySnackbarFragment.TAG)
				.commit();
	}

    /**
     * Marks the image dirty and locks editing until one of the save dialog actions clears
     * hasUnsavedChanges.
     */
    private void requestSave() {
		hasUnsavedChanges = true;
		canEdit = false;
		com.bridato.makeup.plus.camera.photo.editor.common.AppSettings.isFlashOn = false;
		setEditMode(EditMode.NEED_SAVE);
		setRippleListeners(true);
	}

	private void fadeText(final boolean visible) {
		if (hintText2 == null) {
			return;
		}
		// Returns when the hint is already in the requested state, so repeated calls do not
		// restart the fade.
		if (visible) {
			if (hintText2.getVisibility() == View.VISIBLE) {
				return;
			}
		} else {
			if (hintText2.getVisibility() != View.VISIBLE) {
				return;
			}
		}

		hintText2.clearAnimation();
		// The view must be visible before the fade starts, or a fade-in would animate an invisible
		// view; alpha is reset and then set by the animator's first frame.
		hintText2.setVisibility(View.VISIBLE);
		hintText2.setAlpha(1);

		ObjectAnimator anim;
		if (visible)
			anim = ObjectAnimator.ofFloat(hintText2, View.ALPHA, 0, 1);
		else
			anim = ObjectAnimator.ofFloat(hintText2, View.ALPHA, 1, 0);
		anim.setDuration(250);

		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Only a fade-out ends with GONE, so the hidden hint takes no layout space.
				if (!visible) {
					hintText2.setVisibility(View.GONE);
				}
			}
		});
		anim.start();
	}

	// 底栏动画
	private void togglePanel(final boolean show) {
		animatePanel(show, com.bridato.makeup.plus.camera.photo.editor.R.drawable.album_btn_ok);
	}

	private void animatePanel(final boolean show, final int buttonId) {
		int offset = com.bridato.makeup.plus.camera.photo.editor.common.AppSettings.bottomOffset;
		if (show) {
			// A panel at rest at 0 is first pushed down by the offset, so showing slides it up
			// from below.
			if (bottomBarLayout2 != null && bottomBarLayout2.getTranslationY() == 0) {
				bottomBarLayout2.setTranslationY(offset);
			}
		} else {
			// Hiding proceeds only from 0; a panel already moved away is left as it is.
			if (bottomBarLayout2 != null && bottomBarLayout2.getTranslationY() != 0) {
				return;
			}
		}
		if (bottomBarLayout2 != null && bottomBarLayout2.getVisibility() != View.VISIBLE) {
			bottomBarLayout2.setVisibility(View.VISIBLE);
		}
		ValueAnimator anim;
		if (show) {
			anim = ValueAnimator.ofFloat(offset, 0);
		} else {
			anim = ValueAnimator.ofFloat(0, offset);
		}
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float y_offset = (Float) (animation.getAnimatedValue());
				// The panel may be released while the animation still runs.
				if (bottomBarLayout2 != null)
					bottomBarLayout2.setTranslationY(y_offset);
			}
		});

		anim.addListener(new AnimatorListenerAdapter() {

			// Restoring on cancel as well as on end keeps the buttons from staying disabled;
			// running both sets the same values twice.
			@Override
			public void onAnimationCancel(Animator animation) {
				super.onAnimationCancel(animation);
				restoreButtons();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				restoreButtons();
			}

			@Override
			public void onAnimationStart(Animator animation) {
				// Buttons stay disabled and isBusy stays true for the whole 250 ms slide.
				super.onAnimationStart(animation); // button goes dark
                setButtonEnabled(false);
				isBusy = true;
			}

			private void restoreButtons() {
				// button goes bright
				setButtonEnabled(true);
				isBusy = false;
			}
		});
		anim.setDuration(250);
		anim.start();
	}
}
