/*
 * Builds a full-screen, title-less dialog whose fields are filled from PlayerViewModel.
 * onCreateDialog sets up the window and reads the stored rotation, and onCreateView inflates the
 * layout. onViewCreated fills each field once, then registers observers that call the update
 * methods again when values change. onStart and onStop pair up to schedule and cancel the
 * automatic close. Every update method checks isAdded first, so a late call does nothing once the
 * fragment has been removed.
 */
package unnamed;

import uk.co.dalreria.trilbytvplayer.R;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import kotlin.reflect.KClass;
import kotlin.jvm.internal.Reflection;
import androidx.lifecycle.ViewModelLazy;
import androidx.fragment.app.DialogFragment;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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
import android.view.WindowManager;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

/**
 * Dialog that shows the player's name, location, account, balance, last sync time, free cache space
 * and a ServiceBinding description. View model observers refresh each field, and the dialog closes
 * itself after a delay.
 */
public final class StorageInfoDialogFragment extends DialogFragment {
   /**
    * Resolves PlayerViewModel lazily through the three ViewModelSourceProvider suppliers; read it
    * through getViewModel.
    */
   public final ViewModelLazy viewModel;
   /**
    * Created in each onStart and cancelled in onStop. A cancelled Timer cannot schedule again, so
    * each start needs a new one.
    */
   private Timer closeTimer;

   public StorageInfoDialogFragment() {
      // The view model is resolved on first getValue. The three suppliers are created as store 0,
      // extras 1 and factory 2, but passed to ViewModelLazy in the order store, factory, extras.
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
      // Cancelling discards the pending close task and ends the timer thread, so a dialog stopped
      // within 30 seconds is not closed by the old timer. The next onStart schedules a fresh 30
      // seconds.
      closeTimer.cancel();
   }

   /**
    * Shows the view model's current name, and does nothing when the fragment is not added, its
    * view is gone or the layout lacks the field.
    */
   public final void updateNameText() {
      if (this.isAdded()) {
         View root = getView();
         if (root != null) {
            TextView textView = (TextView)root.findViewById(R.id.info_name);
            if (textView != null) {
               textView.setText((CharSequence)this.getViewModel().name.getValue());
            }
         }
      }

   }

   /**
    * A null balance hides the field, and any other value shows it through the info_balance_format
    * string. This method needs the view to exist: requireView throws IllegalStateException when
    * the fragment is added but has no view.
    */
   public final void updateBalanceText() {
      if (this.isAdded()) {
         String balance = (String)this.getViewModel().balanceText.getValue();
         if (balance == null) {
            ((TextView)this.requireView().findViewById(R.id.info_balance)).setVisibility(View.GONE);
         } else {
            TextView textView = (TextView)this.requireView().findViewById(R.id.info_balance);
            textView.setVisibility(View.VISIBLE);
            String format = this.getString(R.string.info_balance_format);
            textView.setText(String.format(format, balance));
         }
      }

   }

   /**
    * Inserts the sync time into info_last_sync_format, and a null timestamp leaves the date part
    * empty. The pattern gives the day without a leading zero, a short month name and a four-digit
    * year, then 12-hour time with an AM/PM marker, all in the default locale.
    */
   public final void updateLastSyncText() {
      if (this.isAdded()) {
         View root = getView();
         if (root != null) {
            TextView textView = (TextView)root.findViewById(R.id.info_last_sync);
            if (textView != null) {
               String format = this.getString(R.string.info_last_sync_format);
               Date date = (Date)this.getViewModel().timestamp.getValue();
               String dateText;
               if (date == null) {
                  dateText = "";
               } else {
                  dateText = (new SimpleDateFormat("d MMM yyyy - h:mm a", Locale.getDefault())).format(date);
               }

               textView.setText(String.format(format, dateText));
            }
         }
      }

   }

   /**
    * Reads the active network at call time and keeps no state between calls.
    */
   public final void updateNetworkWarning() {
      if (this.isAdded()) {
         Context applicationContext = this.requireContext().getApplicationContext();
         Object systemService = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
         ConnectivityManager manager = (ConnectivityManager)systemService;
         Network activeNetwork = manager.getActiveNetwork();
         if (activeNetwork != null) {
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(activeNetwork);
            // The warning is hidden only when the active network uses Wi-Fi, cellular or Ethernet
            // and AppSettings.networkEnabled is true. No network, null capabilities or any
            // other transport shows it.
            if (capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) && AppSettings.networkEnabled) {
               View root = getView();
               if (root != null) {
                  TextView warning = (TextView)root.findViewById(R.id.info_network);
                  if (warning != null) {
                     warning.setVisibility(View.GONE);
                     return;
                  }
               }

               // The hide case returns here even without a view, so it never falls through to the
               // show code below.
               return;
            }
         }

         // Reached when there is no active network or the transport and setting check above fails.
         View root = getView();
         if (root != null) {
            TextView warning = (TextView)root.findViewById(R.id.info_network);
            if (warning != null) {
               warning.setVisibility(View.VISIBLE);
            }
         }
      }

   }

   public final void updateLocationText() {
      if (this.isAdded()) {
         View root = getView();
         if (root != null) {
            TextView textView = (TextView)root.findViewById(R.id.info_status);
            if (textView != null) {
               textView.setText((CharSequence)this.getViewModel().location.getValue());
            }
         }
      }

   }

   public final void updateAccountText() {
      if (this.isAdded()) {
         View root = getView();
         if (root != null) {
            TextView textView = (TextView)root.findViewById(R.id.info_account);
            if (textView != null) {
               textView.setText((CharSequence)this.getViewModel().accountText.getValue());
            }
         }
      }

   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // attachToRoot is false because the dialog attaches the returned view itself.
      View view = inflater.inflate(R.layout.info_dialog, container, false);
      Dialog dialog = getDialog();
      if (dialog != null) {
         // Touching outside the window does not dismiss the dialog.
         dialog.setCanceledOnTouchOutside(false);
      }

      view.setOnClickListener(new FragmentClickListener(this, (byte)2));
      return view;
   }

   @Override
   public final void onViewCreated(View view, Bundle savedInstanceState) {
      // Fills every field once with its current value before any observer is added, so each field
      // shows a value before any observer has been called.
      this.updateNetworkWarning();
      this.updateNameText();
      this.updateLocationText();
      this.updateAccountText();
      this.updateBalanceText();
      this.updateLastSyncText();
      TextView textView = (TextView)view.findViewById(R.id.info_space);
      String format = this.getString(R.string.info_space_format);
      // Free space on the partition that holds the cache directory, formatted short, for example
      // 1.5 GB; it is read once here and not refreshed.
      Object[] args = new Object[]{Formatter.formatShortFileSize(this.getContext(), this.requireContext().getCacheDir().getFreeSpace())};
      textView.setText(String.format(format, args));
      textView = (TextView)view.findViewById(R.id.info_device);
      format = this.getString(R.string.info_device_format);
      args = new Object[]{ServiceBinding.describe(this.requireContext())};
      textView.setText(String.format(format, args));
      // Observers are tied to the view lifecycle owner, so they stop when the view is destroyed
      // and a recreated view registers its own. InfoFieldObserver kinds 0 to 5 go with name,
      // location, account, balance, timestamp and rotation, in that order.
      this.getViewModel().name.observe(this.getViewLifecycleOwner(), new ObserverAdapter(new InfoFieldObserver(this, (byte)0), (byte)1));
      this.getViewModel().location.observe(this.getViewLifecycleOwner(), new ObserverAdapter(new InfoFieldObserver(this, (byte)1), (byte)1));
      this.getViewModel().accountText.observe(this.getViewLifecycleOwner(), new ObserverAdapter(new InfoFieldObserver(this, (byte)2), (byte)1));
      this.getViewModel().balanceText.observe(this.getViewLifecycleOwner(), new ObserverAdapter(new InfoFieldObserver(this, (byte)3), (byte)1));
      this.getViewModel().timestamp.observe(this.getViewLifecycleOwner(), new ObserverAdapter(new InfoFieldObserver(this, (byte)4), (byte)1));
      this.getViewModel().rotation.observe(this.getViewLifecycleOwner(), new ObserverAdapter(new InfoFieldObserver(this, (byte)5), (byte)1));
   }

   @Override
   public final Dialog onCreateDialog(Bundle savedState) {
      // Each window step checks getWindow for null again, so a dialog without a window skips those
      // steps and is still returned.
      Dialog dialog = super.onCreateDialog(savedState);
      Window window = dialog.getWindow();
      if (window != null) {
         // A transparent background, so only the inflated layout is drawn.
         window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      }

      window = dialog.getWindow();
      if (window != null) {
         // Lightly dims the content behind the dialog, on a scale where 0 means no dimming and 1
         // means full dimming.
         window.setDimAmount(0.2F);
      }

      window = dialog.getWindow();
      if (window != null) {
         // requestFeature must run before the window's content is
         // set, which is why it happens while the dialog is being created.
         window.requestFeature(Window.FEATURE_NO_TITLE);
      }

      window = dialog.getWindow();
      if (window != null) {
         // Keeps the screen on while the dialog is showing.
         window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }

      // Hides the host activity's framework action bar, if it has one.
      Activity activity = this.getActivity();
      if (activity != null) {
         ActionBar actionBar = activity.getActionBar();
         if (actionBar != null) {
            actionBar.hide();
         }
      }

      // Only below API 35 is the decor told not to fit system windows, which lets content draw
      // behind the system bars; on 35 and above this call is skipped.
      if (Build.VERSION.SDK_INT < 35) {
         window = dialog.getWindow();
         if (window != null) {
            window.setDecorFitsSystemWindows(false);
         }
      }

      if (dialog.getWindow() != null) {
         // Hides the system bars and the other inset types listed, so the dialog covers the screen
         // without them.
         WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(dialog.getWindow(), dialog.getWindow().getDecorView());
         controller.hide(519);
         controller.hide(WindowInsetsCompat.Type.navigationBars());
         controller.hide(WindowInsetsCompat.Type.statusBars());
         controller.hide(WindowInsetsCompat.Type.ime());
         controller.hide(WindowInsetsCompat.Type.captionBar());
         controller.hide(WindowInsetsCompat.Type.tappableElement());
         controller.hide(WindowInsetsCompat.Type.displayCutout());
      }

      DisplayMetrics displayMetrics = this.requireContext().getResources().getDisplayMetrics();
      // The rotation is read once here, and a missing value gives 0 degrees. Example: a stored 90
      // turns the decor view a quarter turn clockwise.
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
            // Sizes the window to the full display in pixels, using the unrotated metrics;
            // rotation and size are both skipped when the metrics are null.
            window.setLayout(displayMetrics.widthPixels, displayMetrics.heightPixels);
         }
      }

      return dialog;
   }

   /**
    * The first call creates or fetches the model through the lazy's suppliers; later calls return
    * the same instance.
    */
   public final PlayerViewModel getViewModel() {
      return (PlayerViewModel)this.viewModel.getValue();
   }
}
