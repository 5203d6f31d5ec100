package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the app's screens: an AppCompat activity, so each has its support action bar,
 * lifecycle scope and view models.
 */
public class BaseActivity extends AppCompatActivity {
}
