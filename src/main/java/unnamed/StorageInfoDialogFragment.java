package unnamed;

import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import kotlin.reflect.KClass;
import kotlin.jvm.internal.Reflection;
import androidx.lifecycle.ViewModelLazy;
import androidx.fragment.app.DialogFragment;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

/**
 * Dialog that shows address, status, wallet, balance, last sync time, free cache space and a
 * ServiceBinding description. View model observers refresh each field, and the dialog closes
 * itself after a delay.
 */
public final class StorageInfoDialogFragment extends DialogFragment {
   public final ViewModelLazy viewModel;
   private Timer closeTimer;

   public StorageInfoDialogFragment() {
      // The view model is resolved on first getValue. The three suppliers are created as store 0,
      // extras 1 and factory 2, but passed to RequestHolder in the order store, factory, extras.
      KClass viewModelClass = Reflection.getOrCreateKotlinClass(PlayerViewModel.class);
      ViewModelSourceProvider storeSupplier = new ViewModelSourceProvider(this, (byte)0);
      ViewModelSourceProvider extrasSupplier = new ViewModelSourceProvider(this, (byte)1);
      ViewModelSourceProvider factorySupplier = new ViewModelSourceProvider(this, (byte)2);
      this.viewModel = new ViewModelLazy(viewModelClass, storeSupplier, factorySupplier, extrasSupplier);
   }

   /**
    * Each start schedules the close task on a new timer thread, which onStop cancels.
    */
   @Override
   public final void onStart() {
      super.onStart();
      // Closes the dialog after 30 seconds.
      closeTimer = new Timer("CloseDialog", false);
      closeTimer.schedule(new DialogTimerTask(this, (byte)1), 30000L);
   }

   @Override
   public final void onStop() {
      super.onStop();
      closeTimer.cancel();
   }

   public final void updateAddressText() {
      // The updaters are also called from observers, so they check isAdded and a non-null rootView
      // before touching views.
      if (this.isAdded()) {
         View root = getView();
         if (root != null) {
            TextView textView = (TextView)root.findViewById(2131427759);
            if (textView != null) {
               textView.setText((CharSequence)this.getViewModel().name.getValue());
            }
         }
      }

   }

   public final void updateBalanceText() {
      if (this.isAdded()) {
         String balance = (String)this.getViewModel().balanceText.getValue();
         // A null balance removes the row (GONE). Any other value makes it VISIBLE and formats it
         // into the string resource. requireView throws if the view is gone.
         if (balance == null) {
            ((TextView)this.requireView().findViewById(2131427795)).setVisibility(8);
         } else {
            TextView textView = (TextView)this.requireView().findViewById(2131427795);
            textView.setVisibility(0);
            String format = this.getString(2131886210);
            textView.setText(String.format(format, Arrays.copyOf(new Object[]{balance}, 1)));
         }
      }

   }

   public final void updateLastSyncText() {
      if (this.isAdded()) {
         View root = getView();
         if (root != null) {
            TextView textView = (TextView)root.findViewById(2131427812);
            if (textView != null) {
               String format = this.getString(2131886211);
               Date date = (Date)this.getViewModel().timestamp.getValue();
               String dateText;
               // With no sync date the label still shows, with an empty string in its slot.
               if (date == null) {
                  dateText = "";
               } else {
                  // Day, short month and year, then 12-hour time with AM/PM, in the device's
                  // default locale.
                  dateText = (new SimpleDateFormat("d MMM yyyy - h:mm a", Locale.getDefault())).format(date);
               }

               textView.setText(String.format(format, Arrays.copyOf(new Object[]{dateText}, 1)));
            }
         }
      }

   }

   public final void updateNetworkWarning() {
      if (this.isAdded()) {
         Context applicationContext = this.requireContext().getApplicationContext();
         Object systemService = applicationContext.getSystemService("connectivity");
         ConnectivityManager manager = (ConnectivityManager)systemService;
         Network activeNetwork = manager.getActiveNetwork();
         if (activeNetwork != null) {
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(activeNetwork);
            // The warning is hidden only when the active network uses Wi-Fi (1), cellular (0) or
            // Ethernet (3) and AppSettings.networkEnabled is true. No network, null capabilities or any
            // other transport shows it.
            if (capabilities != null && (capabilities.hasTransport(1) || capabilities.hasTransport(0) || capabilities.hasTransport(3)) && AppSettings.networkEnabled) {
               View root = getView();
               if (root != null) {
                  TextView warning = (TextView)root.findViewById(2131427772);
                  if (warning != null) {
                     warning.setVisibility(8);
                     return;
                  }
               }

               // Returns here so the code below that shows the warning is skipped.
               return;
            }
         }

         View root = getView();
         if (root != null) {
            TextView warning = (TextView)root.findViewById(2131427772);
            if (warning != null) {
               warning.setVisibility(0);
            }
         }
      }

   }

   public final void updateStatusText() {
      if (this.isAdded()) {
         View root = getView();
         if (root != null) {
            TextView textView = (TextView)root.findViewById(2131427885);
            if (textView != null) {
               textView.setText((CharSequence)this.getViewModel().location.getValue());
            }
         }
      }

   }

   public final void updateWalletText() {
      if (this.isAdded()) {
         View root = getView();
         if (root != null) {
            TextView textView = (TextView)root.findViewById(2131427476);
            if (textView != null) {
               textView.setText((CharSequence)this.getViewModel().walletText.getValue());
            }
         }
      }

   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(2131623985, container, false);
      Dialog dialog = getDialog();
      if (dialog != null) {
         // Touches outside the dialog do not dismiss it.
         dialog.setCanceledOnTouchOutside(false);
      }

      view.setOnClickListener(new FragmentClickListener(this, (byte)2));
      return view;
   }

   @Override
   public final void onViewCreated(View view, Bundle savedInstanceState) {
      // Fills every field with the current values before the observers below are attached.
      this.updateNetworkWarning();
      this.updateAddressText();
      this.updateStatusText();
      this.updateWalletText();
      this.updateBalanceText();
      this.updateLastSyncText();
      TextView textView = (TextView)view.findViewById(2131427879);
      String format = this.getString(2131886212);
      // Free bytes on the filesystem that holds the cache directory, formatted in short form such
      // as "1.2 GB".
      Object[] args = new Object[]{Formatter.formatShortFileSize(this.getContext(), this.requireContext().getCacheDir().getFreeSpace())};
      textView.setText(String.format(format, Arrays.copyOf(args, 1)));
      textView = (TextView)view.findViewById(2131427936);
      format = this.getString(2131886213);
      args = new Object[]{ServiceBinding.describe(this.requireContext())};
      textView.setText(String.format(format, Arrays.copyOf(args, 1)));
      LiveData value = this.getViewModel().name;
      LifecycleOwner owner = this.getViewLifecycleOwner();
      // Observers are tied to the view lifecycle, not the fragment. The byte picks which field
      // each one refreshes.
      InfoFieldObserver observer = new InfoFieldObserver(this, (byte)0);
      value.observe(owner, new ObserverAdapter(observer, (byte)1));
      value = this.getViewModel().location;
      owner = this.getViewLifecycleOwner();
      observer = new InfoFieldObserver(this, (byte)1);
      value.observe(owner, new ObserverAdapter(observer, (byte)1));
      value = this.getViewModel().walletText;
      owner = this.getViewLifecycleOwner();
      observer = new InfoFieldObserver(this, (byte)2);
      value.observe(owner, new ObserverAdapter(observer, (byte)1));
      value = this.getViewModel().balanceText;
      owner = this.getViewLifecycleOwner();
      observer = new InfoFieldObserver(this, (byte)3);
      value.observe(owner, new ObserverAdapter(observer, (byte)1));
      value = this.getViewModel().timestamp;
      owner = this.getViewLifecycleOwner();
      observer = new InfoFieldObserver(this, (byte)4);
      value.observe(owner, new ObserverAdapter(observer, (byte)1));
      value = this.getViewModel().rotation;
      owner = this.getViewLifecycleOwner();
      observer = new InfoFieldObserver(this, (byte)5);
      value.observe(owner, new ObserverAdapter(observer, (byte)1));
   }

   @Override
   public final Dialog onCreateDialog(Bundle savedState) {
      Dialog dialog = super.onCreateDialog(savedState);
      Window window = dialog.getWindow();
      if (window != null) {
         // Color 0 is fully transparent, so only the inflated layout is drawn.
         window.setBackgroundDrawable(new ColorDrawable(0));
      }

      window = dialog.getWindow();
      if (window != null) {
         window.setDimAmount(0.2F);
      }

      window = dialog.getWindow();
      if (window != null) {
         // Feature 1 is FEATURE_NO_TITLE. requestFeature must run before the window's content is
         // set, which is why it happens while the dialog is being created.
         window.requestFeature(1);
      }

      window = dialog.getWindow();
      if (window != null) {
         // Flag 128 is FLAG_KEEP_SCREEN_ON while the dialog is showing.
         window.addFlags(128);
      }

      Activity activity = this.getActivity();
      if (activity != null) {
         ActionBar actionBar = activity.getActionBar();
         if (actionBar != null) {
            actionBar.hide();
         }
      }

      if (Build.VERSION.SDK_INT < 35) {
         window = dialog.getWindow();
         if (window != null) {
            window.setDecorFitsSystemWindows(false);
         }
      }

      if (dialog.getWindow() != null) {
         Window controlledWindow = dialog.getWindow();
         Window decorWindow = dialog.getWindow();
         View decorView = decorWindow.getDecorView();
         WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(controlledWindow, decorView);
         controller.hide(519);
         controller.hide(2);
         controller.hide(1);
         controller.hide(8);
         controller.hide(4);
         controller.hide(64);
         controller.hide(128);
      }

      DisplayMetrics displayMetrics = this.requireContext().getResources().getDisplayMetrics();
      // Rotation defaults to 0 degrees when the view model holds none.
      Float storedRotation = (Float)this.getViewModel().rotation.getValue();
      float rotation = 0.0F;
      if (storedRotation != null) {
         rotation = storedRotation;
      }

      if (displayMetrics != null) {
         window = dialog.getWindow();
         View decorView;
         if (window != null) {
            decorView = window.getDecorView();
         } else {
            decorView = null;
         }

         if (decorView != null) {
            decorView.setRotation(rotation);
         }

         window = dialog.getWindow();
         if (window != null) {
            // Sizes the window to the full display width and height in pixels.
            window.setLayout(displayMetrics.widthPixels, displayMetrics.heightPixels);
         }
      }

      return dialog;
   }

   public final PlayerViewModel getViewModel() {
      return (PlayerViewModel)this.viewModel.getValue();
   }
}
