/*
 * Groups the camera screen's message types as static nested classes, so each is named
 * CameraEvents.X and needs no outer instance. A sender builds one with its payload and receivers
 * read it back through getters; the field-less types only mark that something happened. Several
 * subclasses of VisibilityEvent and EnabledEvent reuse the parent's flag and getter instead of
 * holding their own. Some types and constructors are package-private, which keeps their creation
 * inside the camera package while their getters stay public.
 */
package com.bridato.makeup.plus.camera.photo.editor.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;

import com.elvaren.android.engine.filter.ShaderFilter;
import com.bridato.makeup.plus.camera.photo.editor.model.RegionInfo;
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterItem;

import java.util.ArrayList;

/**
 * Nested event types. Those without fields carry no data, so the class alone is the message.
 * Fields are set only in constructors and none has a setter, so an event never changes after it is
 * built.
 */
public class CameraEvents {

    public static class FlagEvent {
        private boolean flag;

        public boolean isFlag() {
            return flag;
        }
    }

    public static class IndexEvent {
        /**
         * Package-private final field, so classes in this package can read index directly as well
         * as through getIndex.
         */
        final int index;

        public IndexEvent(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * The state is a raw int; no range or set of allowed values is checked here.
     */
    public static class ShutterEvent {
        private final int state;

        public ShutterEvent(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }

    public static class FocusEvent { }

    /**
     * The zoom level is an int here, while ZoomLevelEvent carries a double.
     */
    public static class ZoomEvent {
        /**
         * min and max stay 0 when the one-argument constructor is used; only the three-argument
         * form sets them.
         */
        private int level;
        private int min;
        private int max;
        public ZoomEvent(int level) {
            this.level = level;
        }
        /**
         * Delegates to the one-argument form for level, then sets the bounds. For example, new
         * ZoomEvent(3, 0, 10) gives level 3, min 0 and max 10, while new ZoomEvent(3) gives min 0
         * and max 0. Nothing ties level to the range, so a level of 12 with max 10 is kept as
         * given.
         */
        public ZoomEvent(int level, int min, int max) {
            this(level);
            this.min = min;
            this.max = max;
        }
        public int getMin() {
            return min;
        }
        public int getMax() {
            return max;
        }
        public int getLevel() {
            return level;
        }
    }

    /**
     * Carries the three values of an activity result as received, so a receiver matches
     * requestCode and resultCode itself. The Intent is kept by reference and may be null, as an
     * activity result without data has none.
     */
    public static class ActivityResultEvent {
        private int requestCode;
        private int resultCode;
        private Intent data;

        public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public int getResultCode() {
            return resultCode;
        }

        public Intent getData() {
            return data;
        }
    }


    public static class ResumeEvent { }

    public static class PauseEvent { }

    /**
     * seconds is stored as given; zero and negative values are not rejected.
     */
    public static class TimerEvent {
        private final int seconds;

        public TimerEvent(int seconds) {
            this.seconds = seconds;
        }

        public int getSeconds() {
            return seconds;
        }
    }

    public static class SizeEvent {
        private final int width;
        private final int height;

        public SizeEvent(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getHeight() {
            return height;
        }
    }


    /**
     * Pairs the PictureRatio with an int position and an animated flag; none of the three is
     * checked, so ratio can be null.
     */
    public static class RatioEvent {
        private final int position;
        private final boolean animated;
        private final PictureRatio ratio;

        public RatioEvent(int position, boolean animated, PictureRatio ratio) {
            this.position = position;
            this.animated = animated;
            this.ratio = ratio;
        }

        public PictureRatio getRatio() {
            return ratio;
        }

        public int getPosition() {
            return position;
        }

        public boolean isAnimated() {
            return animated;
        }
    }

    public static class ToggleEvent {
        private final int index;
        private final boolean enabled;

        public ToggleEvent(int index, boolean enabled) {
            this.index = index;
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * Parent of TouchSettingEvent, BrightnessEvent, OnCameraSwitchUiEvent and DisplayStickerEvent,
     * which pass their flag to this constructor and read it back through isVisible. The field is
     * private, so subclasses reach it only through that getter.
     */
    public static class VisibilityEvent {
        private final boolean visible;
        public VisibilityEvent(boolean visible) {
            this.visible = visible;
        }

        public boolean isVisible() {
            return visible;
        }
    }

    /**
     * Parent of VignetteSettingEvent and MagentaFpsEvent; both store their flag here and are read
     * with isEnabled.
     */
    public static class EnabledEvent {
        private final boolean enabled;
        public EnabledEvent(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * Carries a FlashMode with a fromUser flag; both are final and unchecked, so mode can be null.
     */
    public static class FlashEvent {

        private final FlashMode mode;
        private final boolean fromUser;

        public FlashEvent(FlashMode mode, boolean fromUser) {
            this.mode = mode;
            this.fromUser = fromUser;
        }

        public FlashMode getMode() {
            return mode;
        }

        public boolean isFromUser() {
            return fromUser;
        }
    }

    /**
     * The constructor takes mode first, then enabled and locked, which differs from the field
     * order. Match the parameter order when creating one.
     */
    public static class FlashChangeEvent {
        private final boolean enabled;
        private final FlashMode mode;
        private final boolean locked;

        public FlashChangeEvent(FlashMode mode, boolean enabled, boolean locked) {
            this.enabled = enabled;
            this.mode = mode;
            this.locked = locked;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isLocked() {
            return locked;
        }

        public FlashMode getMode() {
            return mode;
        }
    }

    /**
     * The orientation is a raw int; no unit or range is enforced here.
     */
    public static class OrientationEvent {
        private final int orientation;
        public OrientationEvent(int orientation) {
            this.orientation = orientation;
        }

        public int getOrientation() {
            return orientation;
        }
    }

    public static class RecordingEvent {
        private final boolean recording;
        public RecordingEvent(boolean recording) {
            this.recording = recording;
        }

        public boolean isRecording() {
            return recording;
        }
    }


    public static class CaptureEvent { }

    /**
     * Package-private type, so only classes in this package can refer to it.
     */
    static class SaveEvent { }

    public static class SoundEvent {
        private final boolean enabled;
        /**
         * Package-private constructor. Other packages can read the flag but cannot create this
         * event.
         */
        SoundEvent(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * count is stored as given; zero and negatives pass through.
     */
    public static class CountEvent {
        private final int count;
        public CountEvent(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }
    }

    /**
     * Package-private type, so only classes in this package can refer to it.
     */
    static class ReleaseEvent { }

    /**
     * Holds the CapturedImage by reference, so its public bitmaps and flags are the sender's own
     * objects; a change made by one receiver shows to every later reader of the same event.
     */
    public static class PictureEvent {
        private final CapturedImage image;
        public PictureEvent(CapturedImage image) {
            this.image = image;
        }

        public CapturedImage getImage() {
            return image;
        }
    }

    /**
     * No range check is done, so any int is carried, including negatives and values above 100.
     */
    public static class ProgressEvent {
        private int progress;

        public ProgressEvent(int progress) {
            this.progress = progress;
        }

        public int getProgress() {
            return progress;
        }
    }

    public static class ErrorEvent { }

    public static class ExitEvent { }

    public static class AutoFocusEvent {
        private final boolean enabled;

        public AutoFocusEvent(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static class SwitchEvent { }

    public static class StartEvent { }

    public static class StopEvent { }

    /**
     * Three values from one slide step: the SlidePhase plus two separate ints, position and index.
     * Nothing relates them or checks their range, and the constructor order is phase, position,
     * index.
     */
    public static class SlideEvent {

        private final SlidePhase phase;
        private final int position;
        private final int index;

        public SlideEvent(SlidePhase phase, int position, int index) {
            this.phase = phase;
            this.position = position;
            this.index = index;
        }

        public SlidePhase getPhase() {
            return phase;
        }

        public int getPosition() {
            return position;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * A standalone class with its own visible flag, not a VisibilityEvent subclass, so it is read
     * only through its own isVisible.
     */
    public static class GridEvent {
        private final boolean visible;
        public GridEvent(boolean visible) {
            this.visible = visible;
        }

        public boolean isVisible() {
            return visible;
        }
    }

    /**
     * Keeps the Bitmap by reference; the event neither copies nor recycles it.
     */
    public static class BitmapEvent {
        private final Bitmap bitmap;
        public BitmapEvent(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    public static class ZoomLevelEvent {
        private double level;

        public ZoomLevelEvent(double level) {
            this.level = level;
        }

        public double getLevel() {
            return level;
        }
    }

    /**
     * The lists are stored by reference, not copied, so the sender and the receivers share them.
     * Later changes to them show through the getters.
     */
    public static class FileListEvent {
        private final int position;
        private final ArrayList<String> paths;
        private final ArrayList<String> names;
        private final boolean refresh;

        /**
         * paths and names are two separate lists; nothing checks that they have the same length,
         * so pairing them by index relies on the sender building them in step.
         */
        public FileListEvent(int position, ArrayList<String> paths, ArrayList<String> names, boolean refresh) {
            this.position = position;
            this.paths = paths;
            this.names = names;
            this.refresh = refresh;
        }

        public int getPosition() {
            return position;
        }

        public ArrayList<String> getPaths() {
            return paths;
        }

        public ArrayList<String> getNames() {
            return names;
        }

        public boolean isRefresh() {
            return refresh;
        }
    }


    public static class PageEvent {
        private final int page;
        public PageEvent(int page) {
            this.page = page;
        }

        public int getPage() {
            return page;
        }
    }


    /**
     * Same shape as IndexEvent, but the field is private, so it is read only through getIndex.
     */
    public static class IndexChangeEvent {
        private final int index;

        public IndexChangeEvent(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * The two constructors fill different fields. The first leaves saved false and the second
     * leaves thumbUri null.
     */
    public static class SavedUriEvent {

        private boolean saved = false;
        private Uri uri;
        private Uri thumbUri;

        public SavedUriEvent(Uri uri, Uri thumbUri) {
            this.uri = uri;
            this.thumbUri = thumbUri;
        }

        public SavedUriEvent(Uri uri, boolean saved) {
            this.uri = uri;
            this.saved = saved;
        }

        public boolean isSaved() {
            return saved;
        }

        public Uri getUri() {
            return uri;
        }

        /** The saved picture's media store entry. */
        public Uri getThumbUri() {
            return thumbUri;
        }
    }

    public static class CameraModeEvent {
    }

    public static class CaptureStartEvent { }

    /**
     * Wraps the given Message; the same instance is shared, not copied.
     */
    public static class MessageEvent {
        public MessageEvent(Message message) {
            this.message = message;
        }

        private Message message;

        public Message getMessage() {
            return message;
        }
    }

    /**
     * Package-private type, so only classes in this package can refer to it.
     */
    static class ReleaseRequestEvent { }

    /**
     * start and end are read through getters; nothing checks that start is at most end or that
     * either lies within total.
     */
    public static class RangeEvent {
        private int total;
        private int start;
        private int end;

        /**
         * Package-private constructor, so only this package can create a RangeEvent.
         */
        RangeEvent(int total, int start, int end) {
            this.total = total;
            this.start = start;
            this.end = end;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }
    }


    /**
     * Pairs a path with a success flag; the path is kept even when success is false, and it is not
     * checked for null.
     */
    public static class CameraEvent {

        private String path;
        private boolean success;

        public CameraEvent(String path, boolean success) {
            this.path = path;
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getPath() {
            return path;
        }
    }

    public static class PreviewEvent {

    }

    /**
     * All four values are stored as given; a null filter or item is not rejected.
     */
    public static class CameraSessionEvent {

        private ShaderFilter filter;
        private FilterItem item;
        private int index;
        private boolean active;

        public CameraSessionEvent(ShaderFilter filter, FilterItem item, int index, boolean active) {
            this.filter = filter;
            this.item = item;
            this.index = index;
            this.active = active;
        }

        public ShaderFilter getFilter() {
            return filter;
        }

        public FilterItem getItem() {
            return item;
        }

        public int getIndex() {
            return index;
        }

        public boolean isActive() {
            return active;
        }
    }

    /**
     * Stores the filter as given; a null filter is not rejected.
     */
    public static class FilterEvent {

        private ShaderFilter filter;

        public FilterEvent(ShaderFilter filter) {
            this.filter = filter;
        }

        public ShaderFilter getFilter() {
            return filter;
        }
    }

    public static class RecordEvent {
        private final boolean recording;
        /**
         * Package-private constructor, so only this package can create a RecordEvent.
         */
        RecordEvent(boolean recording) {
            this.recording = recording;
        }
    }

    public static class CaptureModeEvent {
        private final CaptureMode mode;
        private final boolean force;

        /**
         * Package-private constructor, so only this package can create a CaptureModeEvent.
         */
        CaptureModeEvent(CaptureMode mode, boolean force) {
            this.mode = mode;
            this.force = force;
        }

        public CaptureMode getMode() {
            return mode;
        }

        public boolean isForce() {
            return force;
        }
    }

    /**
     * ratio and region are not final yet have no setter, so they keep the constructor's values;
     * both may be null since nothing checks them.
     */
    public static class RegionEvent {
        private PictureRatio ratio;
        private RegionInfo region;

        /**
         * Package-private constructor, so only this package can create a RegionEvent.
         */
        RegionEvent(PictureRatio ratio, RegionInfo region) {
            this.ratio = ratio;
            this.region = region;
        }

        public PictureRatio getRatio() {
            return ratio;
        }

        public RegionInfo getRegion() {
            return region;
        }

        /** A ratio change is always the user's new choice; nothing restores one through it. */
        public boolean isRestored() {
            return false;
        }
    }

    // The camera screen's events: CameraActivity posts them, CameraFragment and CameraUIFragment
    // subscribe. An on/off event is its own class (the bus delivers by class) on VisibilityEvent or
    // EnabledEvent, which nothing subscribes to itself.
    public static class ForceBannerAutoLayoutEvent { }
    public static class NotifyNewFilterEvent { }
    public static class NotifyCaptureEvent { }
    public static class VideoStartedEvent { }
    public static class VideoFinishUpdateEvent { }
    public static class OnboardingDoneEvent { }
    public static class DeleteImageEvent { }
    public static class FlashDelayEvent { }
    public static class FlashFinishEvent { }
    public static class CameraRefreshedEvent { }
    public static class VideoActiveEvent { }
    public static class GoingToGalleryEvent { }
    public static class GoingToSettingEvent { }
    public static class TakePictureEvent { }
    public static class UpdatePictureSizeEvent { }
    public static class FirstLaunchEvent { }
    public static class ResetEvent { }

    /**
     * Carries the text and an error flag; the message is not checked, so an empty or null string
     * is passed on as is.
     */
    public static class ToastEvent {
        private final String message;
        private final boolean error;

        public ToastEvent(String message, boolean error) {
            this.message = message;
            this.error = error;
        }

        public String getMessage() {
            return message;
        }

        public boolean isError() {
            return error;
        }
    }

    /**
     * One final boolean, read through getValue rather than an is-prefixed getter.
     */
    public static class UpdateSizeEvent {
        private final boolean value;

        public UpdateSizeEvent(boolean value) {
            this.value = value;
        }

        public boolean getValue() {
            return value;
        }
    }

    /**
     * Holds one double read back unchanged through getValue; fractional values such as 0.5
     * survive, where an int field would cut them to 0.
     */
    public static class NotifyCykikEvent {
        private final double value;

        public NotifyCykikEvent(double value) {
            this.value = value;
        }

        public double getValue() {
            return value;
        }
    }

    /**
     * keyCode is a raw int passed through unchanged; no mapping or check happens here.
     */
    public static class HardwareKeyEvent {
        private final int keyCode;

        public HardwareKeyEvent(int keyCode) {
            this.keyCode = keyCode;
        }

        public int getKeyCode() {
            return keyCode;
        }
    }

    /**
     * x and y are ints stored as given; no bounds check ties them to the preview's size, so
     * negative or oversized values pass through.
     */
    public static class OnCameraTouchUiEvent {
        private final int state;
        private final int x;
        private final int y;

        public OnCameraTouchUiEvent(int state, int x, int y) {
            this.state = state;
            this.x = x;
            this.y = y;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }

    public static class NotifyGridModeEvent {
        private final int mode;

        public NotifyGridModeEvent(int mode) {
            this.mode = mode;
        }

        public int getMode() {
            return mode;
        }

        /**
         * Returns the same field as getMode, so the two getters always agree; for new
         * NotifyGridModeEvent(2), getMode() and getIndex() both give 2.
         */
        public int getIndex() {
            return mode;
        }
    }

    /**
     * The three values are stored as given; cameraIndex and ratio are read through getters, and
     * ratio can be null.
     */
    public static class CameraIndexChangedEvent {
        private final int cameraIndex;
        private final boolean front;
        private final PictureRatio ratio;

        public CameraIndexChangedEvent(int cameraIndex, boolean front, PictureRatio ratio) {
            this.cameraIndex = cameraIndex;
            this.front = front;
            this.ratio = ratio;
        }

        public int getCameraIndex() {
            return cameraIndex;
        }

        public PictureRatio getRatio() {
            return ratio;
        }
    }

    public static class SystemUiVisibilityEvent {
        private final int visibility;

        public SystemUiVisibilityEvent(int visibility) {
            this.visibility = visibility;
        }
    }

    /**
     * code is an int passed through unchanged; no set of codes is defined or checked here.
     */
    public static class CaptureFailEvent {
        private final int code;

        public CaptureFailEvent(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public static class ChangeResultModeEvent {
        private final boolean value;

        public ChangeResultModeEvent(boolean value) {
            this.value = value;
        }

        public boolean getValue() {
            return value;
        }
    }

    /**
     * Stores its flag in EnabledEvent and is read with the inherited isEnabled; as a subclass it
     * is also an instance of EnabledEvent for any check by type.
     */
    public static class VignetteSettingEvent extends EnabledEvent {
        public VignetteSettingEvent(boolean enabled) {
            super(enabled);
        }
    }

    /**
     * The flag lives in VisibilityEvent and is read with the inherited isVisible.
     */
    public static class TouchSettingEvent extends VisibilityEvent {
        public TouchSettingEvent(boolean visible) {
            super(visible);
        }
    }

    /**
     * Same as TouchSettingEvent: the flag is kept in VisibilityEvent and read through isVisible.
     */
    public static class BrightnessEvent extends VisibilityEvent {
        public BrightnessEvent(boolean visible) {
            super(visible);
        }
    }

    /**
     * Passes its flag up to VisibilityEvent; receivers read it with isVisible.
     */
    public static class OnCameraSwitchUiEvent extends VisibilityEvent {
        public OnCameraSwitchUiEvent(boolean visible) {
            super(visible);
        }
    }

    /**
     * Passes its flag up to VisibilityEvent; receivers read it with isVisible.
     */
    public static class DisplayStickerEvent extends VisibilityEvent {
        public DisplayStickerEvent(boolean visible) {
            super(visible);
        }
    }

    /**
     * Two separate ints, orientation and degrees; nothing checks that degrees is a multiple of 90
     * or lies in 0 to 359.
     */
    public static class OrientationChangedEvent {
        private final int orientation;
        private final int degrees;

        public OrientationChangedEvent(int orientation, int degrees) {
            this.orientation = orientation;
            this.degrees = degrees;
        }

        public int getDegrees() {
            return degrees;
        }
    }

    /**
     * A FlashMode plus a frontOnly flag; the mode is not checked, so it can be null.
     */
    public static class FlashControlEvent {
        private final FlashMode mode;
        private final boolean frontOnly;

        public FlashControlEvent(FlashMode mode, boolean frontOnly) {
            this.mode = mode;
            this.frontOnly = frontOnly;
        }

        public FlashMode getMode() {
            return mode;
        }

        public boolean isFrontOnly() {
            return frontOnly;
        }
    }

    /**
     * The constructor order is mode, supported, frontOnly; the two booleans sit side by side, so
     * swapping them still compiles and goes unnoticed.
     */
    public static class FlashStateEvent {
        private final FlashMode mode;
        private final boolean supported;
        private final boolean frontOnly;

        public FlashStateEvent(FlashMode mode, boolean supported, boolean frontOnly) {
            this.mode = mode;
            this.supported = supported;
            this.frontOnly = frontOnly;
        }

        public FlashMode getMode() {
            return mode;
        }

        public boolean isFrontOnly() {
            return frontOnly;
        }
    }

    public static class FlashSupportedEvent {
        private final boolean supported;

        public FlashSupportedEvent(boolean supported) {
            this.supported = supported;
        }
    }

    public static class UpdateFilterIndexEvent {
        private final int index;
        private final boolean changed;

        public UpdateFilterIndexEvent(int index, boolean changed) {
            this.index = index;
            this.changed = changed;
        }
    }

    public static class PermissionChangedEvent {
        private final int requestCode;

        public PermissionChangedEvent(int requestCode) {
            this.requestCode = requestCode;
        }
    }

    /**
     * The granted and denied lists are kept by reference, as in FileListEvent, so later changes by
     * the sender show through this event.
     */
    public static class NotifyPermissionUiEvent {
        private final int requestCode;
        private final ArrayList<String> granted;
        private final ArrayList<String> denied;
        private final boolean first;

        public NotifyPermissionUiEvent(int requestCode, ArrayList<String> granted, ArrayList<String> denied, boolean first) {
            this.requestCode = requestCode;
            this.granted = granted;
            this.denied = denied;
            this.first = first;
        }
    }

    public static class FilterDoneUiEvent {
        private final Bitmap bitmap;

        public FilterDoneUiEvent(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    /**
     * Stores its flag in EnabledEvent and is read with isEnabled.
     */
    public static class MagentaFpsEvent extends EnabledEvent {
        public MagentaFpsEvent(boolean enabled) {
            super(enabled);
        }
    }

    /**
     * delay is an int with no unit fixed here; it is stored as given, zero and negatives included.
     */
    public static class FocusDelayEvent {
        private final int delay;

        public FocusDelayEvent(int delay) {
            this.delay = delay;
        }

        public int getDelay() {
            return delay;
        }
    }

    /**
     * One final flag, read through isOpen.
     */
    public static class CameraStateEvent {
        private final boolean open;

        public CameraStateEvent(boolean open) {
            this.open = open;
        }

        public boolean isOpen() {
            return open;
        }
    }

    /**
     * Two strings in the order mode, then option; both are stored as given and can be null or
     * empty.
     */
    public static class ShotModeEvent {
        private final String mode;
        private final String option;

        public ShotModeEvent(String mode, String option) {
            this.mode = mode;
            this.option = option;
        }

        public String getMode() {
            return mode;
        }

        public String getOption() {
            return option;
        }
    }

    /**
     * Holds only the upper bound, unlike ZoomEvent, which carries level, min and max.
     */
    public static class ZoomLimit {
        private final int maxZoom;

        public ZoomLimit(int maxZoom) {
            this.maxZoom = maxZoom;
        }

        public int getMaxZoom() {
            return maxZoom;
        }
    }
}
