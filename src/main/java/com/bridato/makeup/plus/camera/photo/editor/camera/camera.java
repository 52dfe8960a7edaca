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
public class camera {

    public static class FlagEvent {
        private boolean flag;

        public boolean isFlag() {
            return flag;
        }
    }

    public static class IndexEvent {
        final int index;

        public IndexEvent(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    public static class ShutterEvent { }

    public static class FocusEvent { }

    /**
     * The zoom level is an int here, while ZoomLevelEvent carries a double.
     */
    public static class ZoomEvent {
        private int level;
        public ZoomEvent(int level) {
            this.level = level;
        }
        public int getLevel() {
            return level;
        }
    }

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

    public static class TimerEvent {
        private final int seconds;

        public TimerEvent(int seconds) {
            this.seconds = seconds;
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

    public static class VisibilityEvent {
        private final boolean visible;
        public VisibilityEvent(boolean visible) {
            this.visible = visible;
        }

        public boolean isVisible() {
            return visible;
        }
    }

    public static class EnabledEvent {
        private final boolean enabled;
        public EnabledEvent(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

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

        public int getIndex() {
            return index;
        }
    }

    public static class GridEvent {
        private final boolean visible;
        public GridEvent(boolean visible) {
            this.visible = visible;
        }

        public boolean isVisible() {
            return visible;
        }
    }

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
    }



}
