package com.talvotra.callkitrtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.talvotra.callkitrtc.R;
import com.draroria.sdk.PercentFrameLayout;

import org.webrtc.SurfaceViewRenderer;

/**
 * Holds the views of R.layout.activity_remote. Every field is final and set once by the
 * constructor, so a view replaced later is not seen here.
 */
public abstract class ActivityRemoteBinding extends ViewDataBinding {
  @NonNull
  public final Button btnRemonFactoryClose;

  @NonNull
  public final Button btnSendMsg;

  @NonNull
  public final Button btnSpeakerOnOff;

  @NonNull
  public final Button btnStatReport;

  @NonNull
  public final FrameLayout fraglRemon;

  @NonNull
  public final PercentFrameLayout perFrameLocal;

  @NonNull
  public final PercentFrameLayout perFrameRemote;

  @NonNull
  public final RelativeLayout rlRemoteView;

  @NonNull
  public final ScrollView scvLog;

  @NonNull
  public final SurfaceViewRenderer surfRendererLocal;

  @NonNull
  public final SurfaceViewRenderer surfRendererRemote;

  @NonNull
  public final TextView tvLog;

  /**
   * The view arguments must come in this exact order. A subclass passes its view lookup results
   * straight through. _localFieldCount is the number of observed fields.
   */
  protected ActivityRemoteBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnRemonFactoryClose, Button btnSendMsg, Button btnSpeakerOnOff, Button btnStatReport,
      FrameLayout fraglRemon, PercentFrameLayout perFrameLocal, PercentFrameLayout perFrameRemote,
      RelativeLayout rlRemoteView, ScrollView scvLog, SurfaceViewRenderer surfRendererLocal,
      SurfaceViewRenderer surfRendererRemote, TextView tvLog) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnRemonFactoryClose = btnRemonFactoryClose;
    this.btnSendMsg = btnSendMsg;
    this.btnSpeakerOnOff = btnSpeakerOnOff;
    this.btnStatReport = btnStatReport;
    this.fraglRemon = fraglRemon;
    this.perFrameLocal = perFrameLocal;
    this.perFrameRemote = perFrameRemote;
    this.rlRemoteView = rlRemoteView;
    this.scvLog = scvLog;
    this.surfRendererLocal = surfRendererLocal;
    this.surfRendererRemote = surfRendererRemote;
    this.tvLog = tvLog;
  }

  @NonNull
  public static ActivityRemoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default component from DataBindingUtil, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type {@link androidx.databinding.DataBindingComponent} to avoid causing linking error
   * to apps that do not use data-binding.
   *
   * You don't need to use this method as data binding already does. This is added to appease
   * NoClassDefError errors for apps that does not use data binding.
   */
  @NonNull
  @Deprecated
  public static ActivityRemoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated layout is added to root. With false, root only supplies
    // layout params.
    return ViewDataBinding.<ActivityRemoteBinding>inflateInternal(inflater, R.layout.activity_remote, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityRemoteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityRemoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so layout params declared on the layout's root element are not applied
    // until the caller adds the view somewhere.
    return ViewDataBinding.<ActivityRemoteBinding>inflateInternal(inflater, R.layout.activity_remote, null, false, component);
  }

  @NonNull
  public static ActivityRemoteBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type {@link androidx.databinding.DataBindingComponent} to avoid causing linking error
   * to apps that do not use data-binding. Requires that the parent view
   * is using a generated DataBinding to properly map the view to a layout.
   *
   * You don't need to use this method as data binding already does. This is added to appease
   * NoClassDefError errors for apps that does not use data binding.
   */
  @NonNull
  @Deprecated
  public static ActivityRemoteBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks the binding up by layout id, so the result must be cast. The view has to be the root
    // of activity_remote.
    return (ActivityRemoteBinding)bind(component, view, R.layout.activity_remote);
  }
}
