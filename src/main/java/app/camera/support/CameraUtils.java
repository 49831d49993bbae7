/*
 * Gathers static helpers used across the program: registering platform-channel message handlers
 * for device orientation, cookie and recorder calls, running suspend blocks on the caller's
 * thread, building size-prefixed byte boxes, concatenating and XOR-ing byte data, checking
 * permissions and app ops, and reading camera capability values with fallbacks. Passing a null API
 * or proxy to a setUp method clears the handlers on the same channel names it would register. The
 * only shared mutable state touched here is the SharedInstance registry, which is guarded by its
 * own lock. Subclasses supply the abstract string and buffer coding methods. The concrete decode
 * method validates a request's buffer before passing it to decodeFromBuffer.
 */
package app.camera.support;

import channels.BasicChannel;

import core.CameraModeValue;
import core.SharedInstance;

import app.tasks.CameraCharacteristicsStore;
import app.tasks.MultiTask;

import coroutines.ContextElement;
import coroutines.ContextKey;
import coroutines.ContinuationBase;
import coroutines.CoroutineContext;
import coroutines.EmptyContexts;

import dynamicrange.DynamicRange;

import functions.SuspendFunction;

import intrinsics.InstanceKey;
import intrinsics.Preconditions;
import intrinsics.TypeIntrinsics;

import status.ResolvableStatusException;
import status.StatusException;

import async.CompletedExceptionally;
import async.ContinuationInterceptor;
import async.CoroutineUtils;

import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.DynamicRangeProfiles;
import android.hardware.display.DisplayManager;
import android.os.Binder;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;
import android.util.Range;
import android.view.Display;
import android.window.BackEvent;

import androidx.camera.camera2.compat.quirk.ExtraCroppingQuirk;

import com.google.android.gms.common.api.Status;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

import attribution.AttributionUtils;

import buffers.ResultBuffer;

import callbacks.StatusCallback;

import continuations.Continuation;
import continuations.ContinuationImpl;

import decoding.DecodedValue;

import dispatch.ContinuationScope;
import dispatch.DispatchedContinuation;

import compat.DynamicRangesCompat;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lookup.LookupGroup;

import modes.AvailableModes;

import navigation.BackEventCompat;

import plugin.BinaryMessenger;
import plugin.MessageCodec;

import camerax.DeviceOrientationHandler;
import camerax.PigeonProxy;
import camerax.RecorderHandler;

import ranges.DynamicRangeProfilesWrapper;
import ranges.EmptyDynamicRanges;

import requests.DecodeRequest;

import strings.StringHelper;

import suspension.CoroutineState;
import suspension.IntermediateSuspend;
import suspension.RestrictedSuspend;

import text.StringConcat;

import unnamed.StandardMessageCodec;

import validation.Checks;

import webview.CookieManagerApi;
import webview.CookieManagerHandler;

/**
 * Abstract base that mixes stateless static helpers with an instance-level decoding contract. The
 * static methods need no instance. Only decode and the four abstract methods depend on the
 * subclass.
 */
public abstract class CameraUtils {
    public static DefaultCodec defaultHandler;
    public static boolean initialized = false;

    /**
     * Completes the callback in exactly one way. The pending intent becomes the result when the
     * status's s field is zero or negative. Otherwise the status is wrapped in an exception.
     */
    public static void completeWithStatus(Status status, PendingIntent pendingIntent, StatusCallback callback) {
        if (status.s <= 0) {
            callback.setResult(pendingIntent);
            return;
        }
        // A non-null u field selects the resolvable exception type, so callers can tell the two
        // failure kinds apart by class.
        callback.setException(status.u != null ? new ResolvableStatusException(status) : new StatusException(status));
    }

    /**
     * Registers, or clears when pigeonProxy is null, five channels under fixed names. Each handler
     * gets the same proxy and a distinct integer, 0 through 4, in the order the channels are
     * listed. The receiving handler class decides what that integer selects.
     */
    public static void setUpDeviceOrientationManager(BinaryMessenger binaryMessenger, final PigeonProxy pigeonProxy) {
        // binaryMessenger must be non-null even when clearing, because each channel is built on
        // it.
        Preconditions.checkParameterNotNull(binaryMessenger, "binaryMessenger");
        // The channels below share this codec. Without a proxy, the standard codec is used.
        MessageCodec codec = (pigeonProxy != null ? pigeonProxy.provider.create() : new StandardMessageCodec(1));
        {
            // Every channel here shares the one codec chosen above. The sender must encode
            // messages with a matching codec.
            BasicChannel channel = new BasicChannel(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.DeviceOrientationManager.pigeon_defaultConstructor", codec, null, 23, false);
            if (pigeonProxy != null) {
                channel.setMessageHandler(new DeviceOrientationHandler(pigeonProxy, 0));
            } else {
                // A null handler removes whatever handler was previously attached to this channel
                // name.
                channel.setMessageHandler(null);
            }
        }
        {
            BasicChannel channel = new BasicChannel(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.DeviceOrientationManager.startListeningForDeviceOrientationChange", codec, null, 23, false);
            if (pigeonProxy != null) {
                channel.setMessageHandler(new DeviceOrientationHandler(pigeonProxy, 1));
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            BasicChannel channel = new BasicChannel(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.DeviceOrientationManager.stopListeningForDeviceOrientationChange", codec, null, 23, false);
            if (pigeonProxy != null) {
                channel.setMessageHandler(new DeviceOrientationHandler(pigeonProxy, 2));
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            BasicChannel channel = new BasicChannel(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.DeviceOrientationManager.getDefaultDisplayRotation", codec, null, 23, false);
            if (pigeonProxy != null) {
                channel.setMessageHandler(new DeviceOrientationHandler(pigeonProxy, 3));
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            BasicChannel channel = new BasicChannel(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.DeviceOrientationManager.getUiOrientation", codec, null, 23, false);
            if (pigeonProxy != null) {
                channel.setMessageHandler(new DeviceOrientationHandler(pigeonProxy, 4));
            } else {
                channel.setMessageHandler(null);
            }
        }
    }

    /**
     * Same registration pattern as the orientation setup, but for five cookie channels. The
     * handlers receive the api and the indices 0 through 4.
     */
    public static void setUpCookieManager(BinaryMessenger binaryMessenger, final CookieManagerApi api) {
        Preconditions.checkParameterNotNull(binaryMessenger, "binaryMessenger");
        // Declared outside the expression so the registrar can be read once inside the null checks
        // below.
        MultiTask multiTask = null;
        // The codec comes from the API's registrar when both are present, otherwise it is the
        // standard codec.
        MessageCodec codec = (api != null && (multiTask = api.registrar) != null
                ? multiTask.getMessageHandler()
                : new StandardMessageCodec(7));
        {
            // All five cookie channels share the codec picked above. If the registrar is null, the
            // standard codec is used even though handlers are still installed for a non-null api.
            BasicChannel channel = new BasicChannel(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.CookieManager.instance", codec, null, 23, false);
            if (api != null) {
                channel.setMessageHandler(new CookieManagerHandler(api, 0));
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            BasicChannel channel = new BasicChannel(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.CookieManager.setCookie", codec, null, 23, false);
            if (api != null) {
                channel.setMessageHandler(new CookieManagerHandler(api, 1));
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            BasicChannel channel = new BasicChannel(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.CookieManager.removeAllCookies", codec, null, 23, false);
            if (api != null) {
                channel.setMessageHandler(new CookieManagerHandler(api, 2));
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            BasicChannel channel = new BasicChannel(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.CookieManager.setAcceptThirdPartyCookies", codec, null, 23, false);
            if (api != null) {
                channel.setMessageHandler(new CookieManagerHandler(api, 3));
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            BasicChannel channel = new BasicChannel(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.CookieManager.getCookies", codec, null, 23, false);
            if (api != null) {
                channel.setMessageHandler(new CookieManagerHandler(api, 4));
            } else {
                channel.setMessageHandler(null);
            }
        }
    }

    /**
     * Registers, or clears when pigeonProxy is null, the five recorder channels. Each gets a
     * RecorderHandler with the indices 0 through 4 in channel order.
     */
    public static void setUpRecorder(BinaryMessenger binaryMessenger, final PigeonProxy pigeonProxy) {
        Preconditions.checkParameterNotNull(binaryMessenger, "binaryMessenger");
        // A new codec is created on each call from the proxy's provider and shared by the five
        // channels.
        MessageCodec codec = (pigeonProxy != null ? pigeonProxy.provider.create() : new StandardMessageCodec(1));
        {
            BasicChannel channel = new BasicChannel(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.Recorder.pigeon_defaultConstructor", codec, null, 23, false);
            if (pigeonProxy != null) {
                channel.setMessageHandler(new RecorderHandler(pigeonProxy, 0));
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            BasicChannel channel = new BasicChannel(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.Recorder.getAspectRatio", codec, null, 23, false);
            if (pigeonProxy != null) {
                channel.setMessageHandler(new RecorderHandler(pigeonProxy, 1));
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            BasicChannel channel = new BasicChannel(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.Recorder.getTargetVideoEncodingBitRate", codec, null, 23, false);
            if (pigeonProxy != null) {
                channel.setMessageHandler(new RecorderHandler(pigeonProxy, 2));
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            BasicChannel channel = new BasicChannel(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.Recorder.getQualitySelector", codec, null, 23, false);
            if (pigeonProxy != null) {
                channel.setMessageHandler(new RecorderHandler(pigeonProxy, 3));
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            BasicChannel channel = new BasicChannel(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.Recorder.prepareRecording", codec, null, 23, false);
            if (pigeonProxy != null) {
                channel.setMessageHandler(new RecorderHandler(pigeonProxy, 4));
            } else {
                channel.setMessageHandler(null);
            }
        }
    }

    /**
     * Runs block right away on the calling thread with receiver and coroutine as its arguments.
     * The outcome is then folded into the coroutine's completion. It returns the suspension marker
     * when the block or the coroutine's children are not done yet. Otherwise it returns the
     * unboxed result or rethrows the failure.
     */
    public static final Object startUndispatchedOrReturn(ContinuationScope coroutine, ContinuationScope receiver, SuspendFunction block) {
        Object completion;
        try {
            // Blocks that are not ContinuationImpl instances are routed through
            // invokeWithContinuation, which wraps the continuation before the call.
            if (!(block instanceof ContinuationImpl)) {
                completion = invokeWithContinuation(block, receiver, coroutine);
            } else {
                // The block must accept exactly two arguments; the arity check throws otherwise.
                TypeIntrinsics.checkArity(2, block);
                completion = block.invoke(receiver, coroutine);
            }
        }
        catch (Throwable th) {
            // Any throwable from the block is captured as an exceptional completion instead of
            // propagating here. It is rethrown below only after the coroutine has recorded it.
            completion = new CompletedExceptionally(th, false);
        }
        // A suspended block finishes later through the continuation, so the coroutine must not be
        // completed now.
        if (completion == CoroutineState.COROUTINE_SUSPENDED) {
            return completion;
        }
        // Hands the block's outcome to the coroutine. The returned state tells whether children
        // still have to finish.
        Object result = coroutine.makeCompletingOnce(completion);
        // Child coroutines are still running, so to the caller this behaves like a suspension.
        if (result == CoroutineUtils.COMPLETING_WAITING_CHILDREN) {
            return CoroutineState.COROUTINE_SUSPENDED;
        }
        // The recorded failure is thrown unchecked through sneakyThrow, so checked causes are
        // rethrown without being wrapped.
        if (result instanceof CompletedExceptionally) {
            throw sneakyThrow(((CompletedExceptionally) result).cause);
        }
        return CoroutineUtils.unboxState(result);
    }

    // Builds a box: 4-byte total size, 4-byte type, then every chunk of the list.
    public static ByteBuffer buildContainerBox(final String type, final List<ByteBuffer> list) {
        // Starts at 8 for the size and type header. Chunks of 10 and 6 remaining bytes give a
        // total of 24, which is also the value written into the first four bytes.
        int totalSize = 8;
        for (int x = 0; x < list.size(); ++x) {
            totalSize += list.get(x).remaining();
        }
        // Each chunk's remaining bytes are counted here. Reading from a chunk before the copy
        // below would shrink its contribution and leave unused space.
        final ByteBuffer allocate = ByteBuffer.allocate(totalSize);
        allocate.putInt(totalSize);
        // Only the first four UTF-8 bytes of type are written. A type that encodes to fewer than
        // four bytes makes this put throw.
        allocate.put(type.getBytes(StandardCharsets.UTF_8), 0, 4);
        for (int i = 0; i < list.size(); ++i) {
            // put advances each source chunk's position to its limit, so the chunks are consumed
            // after this call.
            allocate.put(list.get(i));
        }
        ((Buffer) allocate).flip();
        // After the flip, the buffer is positioned at 0 with its limit at the total size, ready to
        // be read or written out.
        return allocate;
    }

    /**
     * Convenience overload that encodes type as UTF-8 and delegates. The same four-byte minimum
     * applies.
     */
    public static ByteBuffer buildBox(final String type, final ByteBuffer byteBuffer) {
        return buildBoxFromTypeBytes(type.getBytes(StandardCharsets.UTF_8), byteBuffer);
    }

    // Builds a box: 4-byte total size, the first 4 type bytes, then the payload.
    public static ByteBuffer buildBoxFromTypeBytes(final byte[] bytes, final ByteBuffer byteBuffer) {
        // The 8 extra bytes hold the 4-byte size and the 4-byte type. A 100-byte payload yields a
        // 108-byte box.
        final ByteBuffer allocate = ByteBuffer.allocate(byteBuffer.remaining() + 8);
        allocate.putInt(byteBuffer.remaining() + 8);
        // bytes must hold at least four entries. Any entries after the fourth are ignored.
        allocate.put(bytes, 0, 4);
        // Copying consumes the payload: its position ends at its limit, so callers that reuse it
        // must rewind it first.
        allocate.put(byteBuffer);
        ((Buffer) allocate).flip();
        // Flipped for reading from the start, like buildContainerBox.
        return allocate;
    }

    /**
     * Calls interceptedBlock with receiver and a wrapper continuation built around
     * continuationBase, and returns whatever the block returns. That value may be the suspension
     * marker.
     */
    public static Object invokeWithContinuation(final SuspendFunction interceptedBlock, final Object receiver, final ContinuationBase continuationBase) {
        Preconditions.checkParameterNotNull(interceptedBlock, "<this>");
        final CoroutineContext context = continuationBase.getContext();
        ContinuationImpl suspendCoroutineUninterceptedOrReturn;
        // An empty context gets the restricted wrapper, which is only valid with
        // EmptyContexts.EMPTY. Any other context gets the intermediate wrapper, which carries that
        // context.
        if (context == EmptyContexts.EMPTY) {
            suspendCoroutineUninterceptedOrReturn = new RestrictedSuspend(continuationBase);
            if (continuationBase.getContext() != EmptyContexts.EMPTY) {
                throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext");
            }
        }
        else {
            suspendCoroutineUninterceptedOrReturn = new IntermediateSuspend(continuationBase, context);
        }
        // The two-argument arity check runs before the call, so a block with the wrong shape fails
        // here rather than inside invoke.
        TypeIntrinsics.checkArity(2, interceptedBlock);
        return interceptedBlock.invoke(receiver, suspendCoroutineUninterceptedOrReturn);
    }

    /**
     * Writes a presence flag before the value: 1 followed by the parcelable's own data, or just 0
     * for null. The reader must read the int first to know whether data follows. The parcelable is
     * written with flags 0.
     */
    public static void writeNullableParcelable(final Parcel source, final Parcelable parcelable) {
        if (parcelable != null) {
            source.writeInt(1);
            parcelable.writeToParcel(source, 0);
        }
        else {
            source.writeInt(0);
        }
    }

    /**
     * XORs length bytes from first and second into out, using relative gets and puts. This
     * advances all three buffers' positions by length.
     */
    public static final void xorInto(final ByteBuffer out, final ByteBuffer first, final ByteBuffer second, final int length) {
        // The check runs before any read, so a rejected call leaves every position untouched. A
        // negative length is rejected too.
        if (length < 0 || first.remaining() < length || second.remaining() < length || out.remaining() < length) {
            throw new IllegalArgumentException("That combination of buffers, offsets and length to xor result in out-of-bond accesses.");
        }
        // With length 0 nothing is read or written.
        for (int i = 0; i < length; ++i) {
            out.put((byte)(first.get() ^ second.get()));
        }
    }

    /**
     * Returns a new array of length bytes, where entry i is data[offset + i] XOR mask[i]. With
     * data {1,2,3,4}, offset 1 and mask {0xFF,0x0F}, length 2 gives {0xFD,0x0C}.
     */
    public static final byte[] xorWithOffset(final byte[] data, final int offset, final byte[] mask, final int length) {
        // Writing data.length - length < offset keeps the bound check on offset + length free of
        // int overflow. mask only needs to be at least length long.
        if (length < 0 || data.length - length < offset || mask.length - length < 0) {
            throw new IllegalArgumentException("That combination of buffers, offsets and length to xor result in out-of-bond accesses.");
        }
        // A fresh array is returned, so neither input is modified.
        final byte[] result = new byte[length];
        for (int i = 0; i < length; ++i) {
            result[i] = (byte)(data[i + offset] ^ mask[i]);
        }
        return result;
    }

    /**
     * Whole-array XOR. Both arrays must be the same length, and the result has that length.
     */
    public static final byte[] xor(final byte[] x, final byte[] y) {
        if (x.length != y.length) {
            throw new IllegalArgumentException("The lengths of x and y should match.");
        }
        return xorWithOffset(x, 0, y, x.length);
    }

    /**
     * Copies the platform back event into the compat type. Note that the compat constructor takes
     * swipeEdge first and the touch coordinates after progress.
     */
    public static final BackEventCompat toBackEventCompat(final BackEvent backEvent) {
        final float touchX = backEvent.getTouchX();
        final float touchY = backEvent.getTouchY();
        final float progress = backEvent.getProgress();
        final int swipeEdge = backEvent.getSwipeEdge();
        // frameTimeMillis is read through a Property lookup only on API 36 and above. On older
        // versions the compat event carries 0.
        final long frameTimeMillis = (long)((Build.VERSION.SDK_INT >= 36) ? android.util.Property.of(BackEvent.class, Long.class, "frameTimeMillis").get(backEvent) : 0L);
        return new BackEventCompat(swipeEdge, progress, touchX, touchY, frameTimeMillis);
    }

    /**
     * Freezes the buffer. It returns the buffer itself when it holds data, or the shared empty
     * instance when its size is 0. Callers must use the returned reference, because a zero-size
     * buffer is dropped.
     */
    public static ResultBuffer finishBuild(final ResultBuffer resultBuffer) {
        // Runs before readOnly is set, so the mutability check sees the buffer's state as it was
        // before this call.
        resultBuffer.checkMutable();
        resultBuffer.readOnly = true;
        if (resultBuffer.size > 0) {
            return resultBuffer;
        }
        return ResultBuffer.EMPTY;
    }

    /**
     * Tests whether the given range matches any entry of the fully specified set. A fully
     * specified range needs an exact set member. Otherwise the zero fields act as wildcards, and
     * the loop stops at the first candidate that fits.
     */
    public static final boolean isSupportedDynamicRange(final DynamicRange dynamicRange, final Set<DynamicRange> set) {
        Preconditions.checkParameterNotNull(dynamicRange, "dynamicRangeToTest");
        Preconditions.checkParameterNotNull(set, "fullySpecifiedDynamicRanges");
        if (dynamicRange.isFullySpecified()) {
            return set.contains(dynamicRange);
        }
        // set must contain only fully specified ranges. checkState fails on any candidate that is
        // not.
        final Iterator<DynamicRange> iterator = set.iterator();
        Object next;
        while (true) {
            final boolean hasNext = iterator.hasNext();
            // next is reset before each hasNext check, so running out of candidates leaves it null
            // and the method returns false.
            next = null;
            if (!hasNext) {
                break;
            }
            next = iterator.next();
            final DynamicRange candidate = (DynamicRange)next;
            Checks.checkState("Fully specified range is not actually fully specified.", candidate.isFullySpecified());
            final int bitDepth = dynamicRange.bitDepth;
            // A bitDepth of 0 matches any depth. Any other value must equal the candidate's depth,
            // or the candidate is skipped.
            if (bitDepth != 0 && bitDepth != candidate.bitDepth) {
                continue;
            }
            Checks.checkState("Fully specified range is not actually fully specified.", candidate.isFullySpecified());
            final int encoding = dynamicRange.encoding;
            // An encoding of 0 matches any candidate that passed the depth test.
            if (encoding == 0) {
                break;
            }
            final int candidateEncoding = candidate.encoding;
            int isMatch = 1;
            // A requested encoding of 2 accepts any candidate except one with encoding 1. Every
            // other encoding needs an exact match. For example, requested 2 matches a candidate
            // with 3 but not one with 1.
            if (encoding != 2 || candidateEncoding == 1) {
                isMatch = ((encoding != candidateEncoding) ? 0 : 1);
            }
            if (isMatch != 0) {
                break;
            }
        }
        // true exactly when the loop broke on a matching candidate.
        return next != null;
    }

    // Returns 0 when granted, -1 when the permission is denied and -2 when its app op is denied.
    public static int checkPermission(final Context context, final String permission) {
        // Checks the permission first, then its app op. It returns 0 when both pass, -1 when the
        // permission is refused or no package can be found for this uid, and -2 when the op is not
        // allowed.
        final int myPid = Process.myPid();
        final int myUid = Process.myUid();
        String packageName = context.getPackageName();
        // Only a result of -1 counts as refusal here. Any other value goes on to the app-op check.
        if (context.checkPermission(permission, myPid, myUid) == -1) {
            return -1;
        }
        // Permissions with no associated app op skip straight to the 0 result.
        final String permissionToOp = AppOpsManager.permissionToOp(permission);
        if (permissionToOp != null) {
            // Without a package name, the first package registered for this uid stands in. With
            // none registered, the permission is treated as refused.
            if (packageName == null) {
                final String[] packagesForUid = context.getPackageManager().getPackagesForUid(myUid);
                if (packagesForUid == null || packagesForUid.length <= 0) {
                    return -1;
                }
                packageName = packagesForUid[0];
            }
            int mode;
            // This branch applies when checking for this process's own package. Any other package
            // name uses noteProxyOpNoThrow below.
            if (Process.myUid() == myUid && Objects.equals(context.getPackageName(), packageName)) {
                // On API 29 and above, the op is first checked for the calling uid and package.
                // Only if that passes is it checked again for this uid and the attribution op
                // package name. Both checks must return 0.
                if (Build.VERSION.SDK_INT >= 29) {
                    final AppOpsManager appOpsManager = context.getSystemService(AppOpsManager.class);
                    final int callingUid = Binder.getCallingUid();
                    if (appOpsManager == null) {
                        mode = 1;
                    }
                    else {
                        mode = appOpsManager.checkOpNoThrow(permissionToOp, callingUid, packageName);
                    }
                    // A missing AppOpsManager yields mode 1, which ends as -2 below.
                    if (mode == 0) {
                        final String opPackageName = AttributionUtils.getOpPackageName(context);
                        if (appOpsManager == null) {
                            mode = 1;
                        }
                        else {
                            mode = appOpsManager.checkOpNoThrow(permissionToOp, myUid, opPackageName);
                        }
                    }
                }
                else {
                    // Below API 29, the op is noted as a proxy op for the package. This records
                    // the access as well as checking it.
                    final AppOpsManager appOpsManager = context.getSystemService(AppOpsManager.class);
                    mode = appOpsManager.noteProxyOpNoThrow(permissionToOp, packageName);
                }
            }
            else {
                mode = context.getSystemService(AppOpsManager.class).noteProxyOpNoThrow(permissionToOp, packageName);
            }
            // Any non-zero mode, whether from a real check or from a missing manager, maps to -2.
            if (mode != 0) {
                return -2;
            }
        }
        return 0;
    }

    /**
     * Clamps value into [minimum, maximum]. For example, 15 with bounds 0 and 10 gives 10, -3
     * gives 0, and 7 stays 7. Equal bounds are allowed and always return that bound.
     */
    public static int coerceIn(int value, final int minimum, final int maximum) {
        // An inverted range is rejected before value is looked at, even if value would fit.
        if (minimum > maximum) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum + " is less than minimum " + minimum + '.');
        }
        if (value < minimum) {
            value = minimum;
        }
        else if (value > maximum) {
            return maximum;
        }
        return value;
    }

    /**
     * Joins the arrays in order into one new array. With no arrays, the result is empty.
     */
    public static byte[] concat(final byte[]... arrays) throws GeneralSecurityException {
        int totalLength = 0;
        for (int length = arrays.length, i = 0; i < length; ++i) {
            final int chunkLength = arrays[i].length;
            // Comparing against Integer.MAX_VALUE - chunkLength catches int overflow before it
            // happens. The total is refused as soon as it would pass the maximum array size the
            // int can describe.
            if (totalLength > Integer.MAX_VALUE - chunkLength) {
                throw new GeneralSecurityException("exceeded size limit");
            }
            totalLength += chunkLength;
        }
        // The lengths are summed in a first pass, so the result is allocated once at its exact
        // size.
        final byte[] result = new byte[totalLength];
        int position = 0;
        for (int length2 = arrays.length, j = 0; j < length2; ++j) {
            final int chunkLength = arrays[j].length;
            System.arraycopy(arrays[j], 0, result, position, chunkLength);
            position += chunkLength;
        }
        return result;
    }

    /**
     * Joins the remaining bytes of each buffer into one new heap buffer. There is no overflow
     * check on the sum, unlike concat.
     */
    public static ByteBuffer concatBuffers(final ByteBuffer... buffers) {
        int totalSize = 0;
        for (int length = buffers.length, i = 0; i < length; ++i) {
            totalSize += buffers[i].remaining();
        }
        // The sizes are read before any copy, because put consumes each source and sets its
        // remaining count to 0.
        final ByteBuffer allocate = ByteBuffer.allocate(totalSize);
        for (int length2 = buffers.length, j = 0; j < length2; ++j) {
            allocate.put(buffers[j]);
        }
        ((Buffer) allocate).flip();
        // Flipped so the caller reads from position 0 up to the total size.
        return allocate;
    }

    /**
     * Returns the one instance registered under name, creating it with instanceKey on first
     * request. Later requests for the same name must pass an equal key.
     */
    public static SharedInstance getSharedInstance(final InstanceKey instanceKey, final String name) {
        final HashMap<String, SharedInstance> instances = SharedInstance.instances;
        // Holding the shared map's lock makes lookup and insert one step. Two threads asking for a
        // new name therefore get the same instance.
        synchronized (instances) {
            SharedInstance instance;
            if ((instance = instances.get(name)) == null) {
                instance = new SharedInstance(instanceKey, name);
                instances.put(name, instance);
            }
            // A name already registered with a different key is refused with IllegalStateException
            // rather than being given the other key's instance.
            if (instance.key.equals(instanceKey)) {
                return instance;
            }
            throw new IllegalStateException("Check failed.");
        }
    }

    /**
     * Returns true only if the display with id 0 reports HDR and lists HDR type 1 among its
     * supported types. A missing display service, missing display, or null capabilities all give
     * false.
     */
    public static boolean isDolbyVisionDisplay(final Context context) {
        final DisplayManager displayManager = (DisplayManager)context.getSystemService("display");
        final Display display;
        if (displayManager != null) {
            display = displayManager.getDisplay(0);
        }
        else {
            display = null;
        }
        if (display != null && display.isHdr()) {
            final Display.HdrCapabilities hdrCapabilities = display.getHdrCapabilities();
            if (hdrCapabilities != null) {
                // Stops at the first matching type. An empty type list falls through to false.
                for (final int hdrType : hdrCapabilities.getSupportedHdrTypes()) {
                    if (hdrType == 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Formats a byte count as a descending list of whole units, from B up to TB, with zero-valued
     * units left out. 1536 gives "1 KB 512 B". 1024 gives "1 KB". 500 gives "500 B".
     */
    public static final String formatBytes(final long bytes) {
        if (bytes < 0L) {
            throw new IllegalArgumentException("Bytes cannot be negative");
        }
        // TB is the highest unit. Counts of 1024 TB or more stay in TB with a whole-number value
        // above 1023.
        final String[] units = { "B", "KB", "MB", "GB", "TB" };
        final DecimalFormat decimalFormat = new DecimalFormat("#.##");
        double remaining = bytes;
        double scaled = remaining;
        int unitIndex = 0;
        // scaled is only used to find the largest unit. Its fractional part is discarded because
        // the loop below works with whole units.
        while (scaled >= 1024.0 && unitIndex < 4) {
            scaled /= 1024.0;
            ++unitIndex;
        }
        // Values under 1024 need no breakdown and are formatted directly with the B suffix.
        if (unitIndex == 0) {
            return decimalFormat.format(scaled) + " " + units[unitIndex];
        }
        final StringBuilder sb = new StringBuilder();
        // For 1536 and unitIndex 1: the KB step takes floor(1536/1024) = 1 and leaves 512, and the
        // B step then takes 512.
        for (int unit = unitIndex; -1 < unit; --unit) {
            final double pow = Math.pow(1024.0, unit);
            // floor keeps each unit's part whole. The remainder is passed on to the next smaller
            // unit.
            final double floor = Math.floor(remaining / pow);
            if (floor > 0.0) {
                sb.append(decimalFormat.format(floor));
                sb.append(" ");
                sb.append(units[unit]);
                sb.append(" ");
                remaining -= floor * pow;
            }
        }
        // Trim leading and trailing whitespace.
        int end = sb.length() - 1;
        int start = 0;
        boolean startFound = false;
        while (start <= end) {
            // Each appended unit ends with a space. The scan skips leading spaces from start, then
            // drops trailing ones from end. Both Java whitespace and Unicode space characters
            // count.
            final char c = sb.charAt(!startFound ? start : end);
            final boolean isSpace = Character.isWhitespace(c) || Character.isSpaceChar(c);
            if (!startFound) {
                if (!isSpace) {
                    startFound = true;
                    continue;
                }
                start++;
                continue;
            }
            if (!isSpace) {
                break;
            }
            end--;
        }
        // end + 1 is exclusive. For "1 KB 512 B " the trailing space is dropped.
        return sb.subSequence(start, end + 1).toString();
    }

    /**
     * Returns the camera's dynamic range profiles wrapped for compat use on API 33 and above. It
     * falls back to the shared empty instance on older versions or when the camera reports no
     * profiles.
     */
    public static DynamicRangesCompat getDynamicRangesCompat(final CameraModeValue cameraModeValue) {
        Preconditions.checkParameterNotNull(cameraModeValue, "cameraMetadata");
        final int sdkInt = Build.VERSION.SDK_INT;
        DynamicRangesCompat dynamicRanges = null;
        if (sdkInt >= 33) {
            final CameraCharacteristics.Key<DynamicRangeProfiles> request_AVAILABLE_DYNAMIC_RANGE_PROFILES = CameraCharacteristics.REQUEST_AVAILABLE_DYNAMIC_RANGE_PROFILES;
            Preconditions.checkValueNotNull(request_AVAILABLE_DYNAMIC_RANGE_PROFILES, "REQUEST_AVAILABLE_DYNAMIC_RANGE_PROFILES");
            // cameraModeValue must actually be a CameraCharacteristicsStore, or this cast throws
            // ClassCastException.
            final DynamicRangeProfiles profiles = (DynamicRangeProfiles)((CameraCharacteristicsStore)cameraModeValue).get(request_AVAILABLE_DYNAMIC_RANGE_PROFILES);
            if (profiles != null) {
                if (sdkInt < 33) {
                    final String message = StringConcat.concat(sdkInt,
                            "DynamicRangeProfiles can only be converted to DynamicRangesCompat on API 33 or higher. is not supported on API ",
                            " (requires API 33)");
                    throw new IllegalStateException(message);
                }
                // The 19 is passed through to DynamicRangesCompat as given.
                dynamicRanges = new DynamicRangesCompat(new DynamicRangeProfilesWrapper(profiles), 19);
            }
        }
        if (dynamicRanges != null) {
            return dynamicRanges;
        }
        return EmptyDynamicRanges.INSTANCE;
    }

    /**
     * Reads the camera's AE mode list. A camera that does not report the key is treated as
     * offering only mode 0.
     */
    public static final AvailableModes getAeAvailableModes(final CameraModeValue cameraModeValue) {
        Preconditions.checkParameterNotNull(cameraModeValue, "<this>");
        final CameraCharacteristics.Key<?> control_AE_AVAILABLE_MODES = CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES;
        Preconditions.checkValueNotNull(control_AE_AVAILABLE_MODES, "CONTROL_AE_AVAILABLE_MODES");
        final Object value = new int[] { 0 };
        final Object c = ((CameraCharacteristicsStore)cameraModeValue).get(control_AE_AVAILABLE_MODES);
        // The fallback array is used only when the stored value is null.
        final int[] modes = (int[])(c != null ? c : value);
        return new AvailableModes(modes);
    }

    /**
     * Same lookup and fallback to {0} as the AE version, for the AF mode list.
     */
    public static final AvailableModes getAfAvailableModes(final CameraModeValue cameraModeValue) {
        Preconditions.checkParameterNotNull(cameraModeValue, "<this>");
        final CameraCharacteristics.Key<?> control_AF_AVAILABLE_MODES = CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES;
        Preconditions.checkValueNotNull(control_AF_AVAILABLE_MODES, "CONTROL_AF_AVAILABLE_MODES");
        final Object value = new int[] { 0 };
        final Object c = ((CameraCharacteristicsStore)cameraModeValue).get(control_AF_AVAILABLE_MODES);
        final int[] modes = (int[])(c != null ? c : value);
        return new AvailableModes(modes);
    }

    /**
     * Same lookup and fallback to {0} as the AE version, for the AWB mode list.
     */
    public static final AvailableModes getAwbAvailableModes(final CameraModeValue cameraModeValue) {
        Preconditions.checkParameterNotNull(cameraModeValue, "<this>");
        final CameraCharacteristics.Key<?> control_AWB_AVAILABLE_MODES = CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES;
        Preconditions.checkValueNotNull(control_AWB_AVAILABLE_MODES, "CONTROL_AWB_AVAILABLE_MODES");
        final Object value = new int[] { 0 };
        final Object c = ((CameraCharacteristicsStore)cameraModeValue).get(control_AWB_AVAILABLE_MODES);
        final int[] modes = (int[])(c != null ? c : value);
        return new AvailableModes(modes);
    }

    // Falls back to AE mode 1, then to 0, when the requested mode is unavailable.
    public static final int getSupportedAeMode(final CameraModeValue cameraModeValue, final int mode) {
        // For available modes {0,1,2}, a request for 5 returns 1. For {0} alone, it returns 0. For
        // {0,5}, it returns 5. The list is read again for each test.
        Preconditions.checkParameterNotNull(cameraModeValue, "<this>");
        if (getAeAvailableModes(cameraModeValue).contains(mode)) {
            return mode;
        }
        if (getAeAvailableModes(cameraModeValue).contains(1)) {
            return 1;
        }
        return 0;
    }

    /**
     * Returns the interceptor-wrapped form of a Continuation, building it on first use and caching
     * it on that continuation. Any other ContinuationBase is returned unchanged.
     */
    public static ContinuationBase interceptedContinuation(final ContinuationBase continuationBase) {
        Preconditions.checkParameterNotNull(continuationBase, "<this>");
        final Continuation continuation = (continuationBase instanceof Continuation) ? (Continuation)continuationBase : null;
        ContinuationBase intercepted = continuationBase;
        if (continuation != null) {
            ContinuationBase cached;
            // The cached wrapper is reused, so repeated calls return the same object.
            if ((cached = continuation.intercepted) == null) {
                // An element under ContextKey.KEY must be a ContinuationInterceptor, or the cast
                // below throws. Without one, the continuation caches itself.
                final ContextElement element = (ContextElement)continuation.getContext().get(ContextKey.KEY);
                if (element != null) {
                    final ContinuationInterceptor continuationInterceptor = (ContinuationInterceptor)element;
                    cached = new DispatchedContinuation(continuationInterceptor, continuation);
                }
                else {
                    cached = continuation;
                }
                continuation.intercepted = cached;
            }
            intercepted = cached;
        }
        return intercepted;
    }

    /**
     * Requires API 28 or above. getSupportedAeMode returns 5 only when the camera lists mode 5;
     * its fallbacks are 1 or 0, so the comparison fails whenever 5 is missing.
     */
    public static final boolean isExternalFlashSupported(final CameraModeValue cameraModeValue) {
        Preconditions.checkParameterNotNull(cameraModeValue, "<this>");
        return Build.VERSION.SDK_INT >= 28 && 5 == getSupportedAeMode(cameraModeValue, 5);
    }

    /**
     * Returns true only for devices whose manufacturer or brand is Samsung, ignoring case, and
     * whose model appears in the map held by ExtraCroppingQuirk.a with the current API level
     * inside its range.
     */
    public static boolean isExtraCroppingDevice() {
        if (!Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
            if (!Build.BRAND.equalsIgnoreCase("Samsung")) {
                return false;
            }
        }
        final LinkedHashMap<String, Range<Integer>> modelsToApiLevels = ExtraCroppingQuirk.a;
        final String model = Build.MODEL;
        Preconditions.checkValueNotNull(model, "MODEL");
        final Locale root = Locale.ROOT;
        // Upper-cased with Locale.ROOT so the lookup does not change with the device language.
        final String upperCase = model.toUpperCase(root);
        Preconditions.checkValueNotNull(upperCase, "toUpperCase(...)");
        if (modelsToApiLevels.containsKey(upperCase)) {
            final Range<Integer> range = modelsToApiLevels.get(upperCase);
            // A model mapped to a null range matches on every API level. Otherwise the current
            // SDK_INT must fall inside the range, bounds included.
            if (range != null) {
                return range.contains(Build.VERSION.SDK_INT);
            }
            return true;
        }
        return false;
    }

    /**
     * Walks the cause chain recursively. It returns true if any throwable's message contains the
     * no-space text, and false when the chain runs out at null.
     */
    public static final boolean isNoSpaceLeftError(final Throwable cause) {
        if (cause == null) {
            return false;
        }
        final String message = cause.getMessage();
        // A null message does not stop the walk; the next cause is still checked.
        return (message != null && StringHelper.contains(message, "No space left on device", false)) || isNoSpaceLeftError(cause.getCause());
    }

    /**
     * Wraps one element, which may be null, in an immutable single-entry list.
     */
    public static List listOf(final Object o) {
        final List singletonList = Collections.singletonList(o);
        Preconditions.checkValueNotNull(singletonList, "singletonList(...)");
        return singletonList;
    }

    /**
     * Adds the groups named in array, each looked up in map, to lookupGroup, or builds a new group
     * when lookupGroup is null. A null or empty array leaves the input as is, including null.
     */
    public static LookupGroup mergeLookupGroups(LookupGroup lookupGroup, final String[] array, Map<String, LookupGroup> map) {
        if (lookupGroup == null) {
            if (array == null) {
                lookupGroup = null;
            }
            else if (array.length == 1) {
                // A single name with no existing group returns the map's own entry, which may be
                // null, instead of a new group. A later call that passes it back in adds to that
                // stored entry.
                return map.get(array[0]);
            }
            else if (array.length > 1) {
                // Two or more names make a fresh group. Names missing from map add null entries.
                lookupGroup = new LookupGroup();
                for (int length = array.length, i = 0; i < length; ++i) {
                    lookupGroup.add(map.get(array[i]));
                }
            }
        }
        else if (array != null && array.length == 1) {
            // An existing group is extended in place and returned, so the caller's reference sees
            // the additions.
            lookupGroup.add(map.get(array[0]));
        }
        else if (array != null && array.length > 1) {
            for (int length2 = array.length, j = 0; j < length2; ++j) {
                lookupGroup.add(map.get(array[j]));
            }
        }
        return lookupGroup;
    }

    /**
     * Subclass hook that decode calls with the request and its already validated buffer.
     */
    public abstract DecodedValue decodeFromBuffer(final DecodeRequest request, final ByteBuffer buffer);

    /**
     * Subclass hook that turns size bytes of bytes, starting at index, into a String. It may throw
     * InvalidProtocolBufferException.
     */
    public abstract String decodeString(final byte[] bytes, final int index, final int size) throws InvalidProtocolBufferException;

    /**
     * Subclass hook that writes text into out within offset and length, and returns an int
     * computed by the subclass.
     */
    public abstract int encodeString(final String text, final byte[] out, final int offset, final int length);

    /**
     * Subclass hook over bytes between offset and limit that returns an int computed by the
     * subclass.
     */
    public abstract int readBytes(final byte[] bytes, final int offset, final int limit);

    /**
     * Checks the request's buffer and then delegates. The buffer must start at position 0, be
     * backed by an array, and have array offset 0, or checkArgument throws
     * IllegalArgumentException.
     */
    public DecodedValue decode(final DecodeRequest decodeRequest) {
        ByteBuffer overrideBuffer = decodeRequest.buffer;
        // These conditions let the subclass index the backing array directly from 0.
        com.google.common.base.Preconditions.checkArgument(overrideBuffer.position() == 0 && overrideBuffer.hasArray() && overrideBuffer.arrayOffset() == 0);
        return decodeFromBuffer(decodeRequest, overrideBuffer);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, the cast is not checked, and the throwable leaves unchanged. The
        // declared return type lets callers write throw sneakyThrow(x) so the compiler sees the
        // branch end.
        throw (T) thrown;
    }

}
