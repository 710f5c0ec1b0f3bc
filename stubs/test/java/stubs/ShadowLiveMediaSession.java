package stubs;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.*;
import android.os.Binder;
import android.os.Process;

import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.*;
import java.util.ArrayList;

/**
 * Stand-in for Android's media session service, inert in Robolectric (the host's part): a controller's
 * x(pkg, ...) reaches the session's callback as onX(pkg, pid, uid, ...), and controllers see what the
 * session sets. Controller lets the platform's MediaController run instead of Robolectric's shadow.
 */
@Implements(MediaSession.class)
public class ShadowLiveMediaSession extends ShadowMediaSession implements InvocationHandler {

	@RealObject
	private MediaSession mSession;

	private final ArrayList<ISessionControllerCallback> mCallbacks = new ArrayList<ISessionControllerCallback>();
	private final Binder mBinder = new Binder();
	private Object mController;
	private Object mPlaybackState;
	private Object mMetadata;

	@Implementation
	@Override
	protected void __constructor__(Context context, String tag) {
		super.__constructor__(context, tag);
		mController = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ISessionController.class}, this);
		MediaSession.Token token = new MediaSession.Token(Process.myUid(), (ISessionController) mController);
		ReflectionHelpers.setField(mSession, "mBinder", Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ISession.class}, this));
		ReflectionHelpers.setField(mSession, "mSessionToken", token);
		ReflectionHelpers.setField(mSession, "mController", new MediaController(context, token));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
		switch (method.getName()) {
			case "asBinder":
				return mBinder;
			case "getController":
				return mController;
			case "getPlaybackState":
				return mPlaybackState;
			case "getMetadata":
				return mMetadata;
			case "registerCallback":
				return mCallbacks.add((ISessionControllerCallback) args[1]);
			case "unregisterCallback":
				return mCallbacks.remove(args[0]);
			case "setPlaybackState":
				for (ISessionControllerCallback callback : mCallbacks)
					callback.onPlaybackStateChanged((PlaybackState) args[0]);
				return mPlaybackState = args[0];
			case "setMetadata":
				for (ISessionControllerCallback callback : mCallbacks)
					callback.onMetadataChanged((MediaMetadata) args[0]);
				return mMetadata = args[0];
		}
		for (Method target : ISessionCallback.class.getMethods()) {
			if (proxy == mController && target.getName().equalsIgnoreCase("on" + method.getName().replace("send", ""))
					&& target.getParameterTypes().length == args.length + 2) {
				Object[] targetArgs = new Object[args.length + 2];
				targetArgs[0] = args[0];
				// Every command is credited to this process's pid and uid, whereas Android's
				// session service passes those of the controller that sent it.
				targetArgs[1] = Process.myPid();
				targetArgs[2] = Process.myUid();
				System.arraycopy(args, 1, targetArgs, 3, args.length - 1);
				return target.invoke(ReflectionHelpers.getField(mSession, "mCbStub"), targetArgs);
			}
		}
		// Any other call does nothing and returns 0, false or null, where Android's session
		// service carries it out.
		return method.getReturnType() == long.class ? 0L : method.getReturnType() == boolean.class ? false : null;
	}

	@Implements(MediaController.class)
	public static class Controller {
	}
}
