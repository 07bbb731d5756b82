/*
 * Hosts the app's main screen: a toolbar, a navigation drawer, a tab bar and a floating action
 * button around one fragment container, and routes the callbacks of its fragments to the screens,
 * dialogs or outside apps that handle them. Tab selections and the list and calendar menu actions
 * go through loadFragment, which swaps the container content, retags the FAB and toggles menu
 * groups. The FAB tag and currentFragment are the shared state that later clicks, search and menu
 * handlers read. Sign-in runs through FirebaseUI and returns in onActivityResult, after which
 * updateUserDetails refreshes the drawer header and the admin item. The remove-ads purchase goes
 * connect, query, launch, then onPurchasesUpdated, verify and acknowledge, and ends by writing a
 * flag that onCreate reads to hide the drawer entry.
 */
package com.galveto.birthdaycalendar;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.AudienceNetworkAds;
import com.firebase.ui.auth.AuthMethodPickerLayout;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.galveto.birthdaycalendar.admin.AdminActivity;
import com.galveto.birthdaycalendar.animation.AnimationUtils;
import com.galveto.birthdaycalendar.fragments.BirthdayListFragment;
import com.galveto.birthdaycalendar.fragments.CalendarFragment;
import com.galveto.birthdaycalendar.fragments.OfflineCardFragment;
import com.galveto.birthdaycalendar.fragments.OnlineFragment;
import com.galveto.birthdaycalendar.fragments.WishListFragment;
import com.galveto.birthdaycalendar.imports.FromContactsActivity;
import com.galveto.birthdaycalendar.room.WishDataRepository;
import com.galveto.birthdaycalendar.room.entities.Wish;
import com.galveto.birthdaycalendar.room.views.PersonDetails;
import com.galveto.birthdaycalendar.utils.LinksUtils;
import com.galveto.birthdaycalendar.utils.MySearchView;
import com.galveto.birthdaycalendar.utils.Security;
import com.galveto.birthdaycalendar.utils.models.DetailsType;
import com.galveto.birthdaycalendar.utils.models.Language;
import com.galveto.birthdaycalendar.utils.models.OnlineBirthdayUser;
import com.galveto.birthdaycalendar.widget.BirthdayWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Acts as the one listener for the drawer, the billing client and the list, online, wish and
 * calendar fragments, so those fragments reach other activities, dialogs and sign-in only through
 * the callbacks below.
 */
public class MainActivity extends AppCompatActivity
        implements
        NavigationView.OnNavigationItemSelectedListener, PurchasesUpdatedListener, BirthdayListFragment.OnBirthdayListFragmentInteractionListener, OnlineFragment.OnlineWishFragmentInteraction, WishListFragment.OnWishListFragmentInteractionListner, CalendarFragment.CalendarFragmentInteractionListener {
    /**
     * Request code passed to startActivityForResult in setLogin and matched in onActivityResult;
     * the two uses must stay equal.
     */
    private static final int RC_SIGN_IN = 1;
    /**
     * Request code for the contacts permission prompt, matched in onRequestPermissionsResult to
     * resume the import.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 10;
    /**
     * Its tag holds an Integer mode set by loadFragment: 0 adds a person, 2 adds a saved wish, and
     * 1 or 3 lead to the signed-in online wish path in onFabClick.
     */
    private FloatingActionButton fab;
    /**
     * Options menu captured in onCreateOptionsMenu; it is null until the menu is first created,
     * which is why loadFragment checks it before each use.
     */
    private Menu mMenu;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private BirthdayListFragment birthdayListFragment;
    private Toolbar toolbar;
    private MaterialButton btnLogin;
    private ImageView profileImg;
    private TextView userName;
    /**
     * Fragment last committed to the container by loadFragment; the search, menu and wish
     * callbacks test its type before casting.
     */
    private Fragment currentFragment;
    /**
     * Assigned in onCreate before the first updateUserDetails call; the drawer click listeners
     * read it only later, at click time.
     */
    private FirebaseAuth auth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        fab = findViewById(R.id.fab);
        // Starts in person-add mode so onFabClick can unbox the tag even before any tab has
        // loaded.
        fab.setTag(0);
        fab.setOnClickListener(v -> onFabClick());
        drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer, and syncState aligns the icon
        // with the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The header view at index 0 holds the login button, the profile photo and the name that
        // are wired below.
        View view = navigationView.getHeaderView(0);

        // Same file and key that SetPreference writes after a remove-ads purchase; mode 0 is
        // private. Because the check runs only here, a purchase made during this session hides the
        // drawer entry only on a later onCreate.
        SharedPreferences firstTimePref = getSharedPreferences("pref_remove_ads", 0);
        Boolean adsRemoved = firstTimePref.getBoolean("ads_removed", false);
        if (adsRemoved) {
            navigationView.getMenu().findItem(R.id.nav_remove_ads).setVisible(false);
        }

        btnLogin = view.findViewById(R.id.drawer_login);
        // One button serves both sign-in and sign-out: updateUserDetails sets its label, and the
        // click decides by the live auth state, not by the label.
        btnLogin.setOnClickListener(v -> {
            drawer.closeDrawers();
            if (auth.getCurrentUser() == null) {
                setLogin();
            } else {
                setLogout();
            }
        });
        profileImg = view.findViewById(R.id.drawer_profile);
        // The profile screen opens only for a signed-in user; taps while signed out do nothing.
        profileImg.setOnClickListener(v -> {
            if (auth.getCurrentUser() != null) {
                startActivity(new Intent(this, ProfileActivity.class));
            }
        });
        userName = view.findViewById(R.id.drawer_username);

        // Firebase is set up before getInstance so auth is usable by updateUserDetails, which also
        // needs btnLogin, profileImg and userName to be assigned already.
        FirebaseApp.initializeApp(this);
        auth = FirebaseAuth.getInstance();
        updateUserDetails();
        // Facebook Audience Network

        AudienceNetworkAds.initialize(this);

        // Built before pendingPurchaseCheck, which queries it; this activity is the purchases
        // listener, so purchase results arrive in onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // Re-checks in-app purchases at start so a purchase completed earlier, or still pending,
        // is processed on this launch.
        pendingPurchaseCheck();

        TabLayout tabs = findViewById(R.id.main_tab_layout);
        // Only selection changes load a fragment; reselecting the current tab does nothing.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                loadFragment(tabs.getSelectedTabPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        //Load tab default 0
        tabs.selectTab(tabs.getTabAt(2));
        // TabLayout starts with its first tab selected, and selecting that tab again would fire
        // only the empty onTabReselected. Moving to tab 2 just before this and then back to 0
        // makes onTabSelected fire for tab 0, so loadFragment(2) runs briefly and loadFragment(0)
        // leaves the birthday list showing.
        tabs.selectTab(tabs.getTabAt(0));
    }

    /**
     * Maps a position to a screen: 0 birthday list, 1 online wishes, 2 saved wishes, 3 offline
     * cards, 4 calendar. Positions 0 to 3 come from the tabs, and 0 and 4 also come from the list
     * and calendar menu actions. It clears the outgoing screen's menu state, builds a new
     * fragment, sets the FAB icon and tag, menu visibility and title, then replaces the container
     * content and closes the drawer.
     */
    private void loadFragment(int i) {
        // Picking positions 0 to 3 while that screen is already shown returns early, so its
        // fragment and state are kept instead of being rebuilt.
        if (i == 0 && currentFragment instanceof BirthdayListFragment) {
            return;
        }
        if (i == 1 && currentFragment instanceof OnlineFragment) {
            return;
        }
        if (i == 2 && currentFragment instanceof WishListFragment) {
            return;
        }
        if (i == 3 && currentFragment instanceof OfflineCardFragment) {
            return;
        }
        // Clean-up is keyed on the outgoing fragment: before the birthday list leaves, its search
        // view is collapsed and any contextual action mode is ended, and each screen's menu group
        // is hidden so the incoming case shows only its own.
        if (currentFragment instanceof BirthdayListFragment) {
            if (mMenu != null) {
                mMenu.findItem(R.id.action_search).collapseActionView();
            }
            if (mMenu != null) {
                mMenu.setGroupVisible(R.id.main_group_birthdays, false);
            }
            ((BirthdayListFragment) currentFragment).FinishActionMode();
        } else if (currentFragment instanceof CalendarFragment) {
            if (mMenu != null) {
                mMenu.setGroupVisible(R.id.main_group_birthdays, false);
            }
        } else if (currentFragment instanceof OnlineFragment) {
            if (mMenu != null) {
                mMenu.setGroupVisible(R.id.main_group_online, false);
            }
        }
        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        switch (i) {
            case 0:
                if (birthdayListFragment == null) {
                    birthdayListFragment = new BirthdayListFragment();
                }
                // Each visit builds a new list fragment for the container, so list state such as a
                // search is not carried over between visits.
                currentFragment = new BirthdayListFragment();
                fab.setImageResource(R.drawable.ic_person_add_24dp);
                AnimationUtils.enterReveal(fab);
                fab.setTag(0);
                if (mMenu != null) {
                    mMenu.setGroupVisible(R.id.main_group_birthdays, true);
                    // Menu items are addressed by position in menu_main: the list view shows
                    // positions 0 and 2 and hides 1, and the calendar case below does the reverse,
                    // so reordering the menu resource changes which items these calls toggle.
                    mMenu.getItem(0).setVisible(true);
                    mMenu.getItem(1).setVisible(false);
                    mMenu.getItem(2).setVisible(true);
                }
                toolbar.setTitle(R.string.tab_text_1);
                break;
            case 1:
                currentFragment = new OnlineFragment();
                AnimationUtils.exitReveal(fab);
                // Tag 1 routes a FAB tap to the online upload path in onFabClick, which needs
                // sign-in and a connection.
                fab.setTag(1);
                if (mMenu != null) {
                    mMenu.setGroupVisible(R.id.main_group_online, true);
                }
                toolbar.setTitle(R.string.tab_text_2);
                break;
            case 2:
                currentFragment = new WishListFragment();
                fab.setImageResource(R.drawable.ic_add_24dp);
                AnimationUtils.enterReveal(fab);
                fab.setTag(2);
                toolbar.setTitle(R.string.saved);
                break;
            case 3:
                // A card tap passes an empty message, so wishCardIntent sends only the card id and
                // uses the tapped view for the shared-element transition.
                currentFragment = new OfflineCardFragment(this, (cardId, cardView) -> wishCardIntent("", cardId, cardView));
                toolbar.setTitle(R.string.tab_text_4);
                AnimationUtils.exitReveal(fab);
                fab.setTag(3);
                break;
            case 4:
                // The calendar reuses tag 0 and the person-add icon, so its FAB adds a person just
                // as the list does; it also shares the birthdays menu group and the list title.
                currentFragment = new CalendarFragment(this);
                fab.setImageResource(R.drawable.ic_person_add_24dp);
                AnimationUtils.enterReveal(fab);
                fab.setTag(0);
                if (mMenu != null) {
                    mMenu.setGroupVisible(R.id.main_group_birthdays, true);
                    mMenu.getItem(0).setVisible(false);
                    mMenu.getItem(1).setVisible(true);
                    mMenu.getItem(2).setVisible(false);
                }
                toolbar.setTitle(R.string.tab_text_1);
                break;
        }
        // Expands the app bar, with animation, so the new screen's top is visible even if the
        // previous screen had scrolled it away.
        appBarLayout.setExpanded(true, true);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, currentFragment)
                .commit();
        drawer.closeDrawers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The search action view is the app's MySearchView, which also reports expand and collapse
        // through the callback set below.
        MySearchView searchView = (MySearchView) (menu.findItem(R.id.action_search).getActionView());
        // Keeping the field open inside the action view and hiding the magnifier icon leaves only
        // the text box in the expanded toolbar.
        searchView.setIconifiedByDefault(false);
        ImageView searchViewIcon = searchView.findViewById(R.id.search_mag_icon);
        searchViewIcon.setVisibility(View.GONE);
        searchViewIcon.setImageDrawable(null);
        // Both submit and each text change forward the query to the birthday list; on other
        // screens the text is consumed but ignored.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (currentFragment instanceof BirthdayListFragment) {
                    ((BirthdayListFragment) currentFragment).searchPerson(query);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (currentFragment instanceof BirthdayListFragment) {
                    ((BirthdayListFragment) currentFragment).searchPerson(newText);
                }
                return true;
            }
        });
        searchView.setQuery("", false);
        searchView.setOnActionViewExpandedCollapsed(new MySearchView.OnActionViewExpandedCollapsed() {
            @Override
            public void onActionViewCollapsed() {
                // Collapsing animates the toolbar back to the tab colour and clears the list's
                // searching flag; expanding first sets the darker colour, then reveals it and sets
                // the flag.
                AnimationUtils.exitRevealRightToLeft(toolbar, getResources().getColor(R.color.tabsBackground));
                if (currentFragment instanceof BirthdayListFragment) {
                    ((BirthdayListFragment) currentFragment).setSearching(false);
                }
            }

            @Override
            public void onActionViewExpanded() {
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                AnimationUtils.enterRevealRightToLeft(toolbar);
                if (currentFragment instanceof BirthdayListFragment) {
                    ((BirthdayListFragment) currentFragment).setSearching(true);
                }
            }
        });
        // Stored for loadFragment. This can run after the first tab load in onCreate, so the
        // birthdays group is hidden here when another screen is already showing.
        mMenu = menu;
        if (!(currentFragment instanceof BirthdayListFragment)) {
            mMenu.setGroupVisible(R.id.main_group_birthdays, false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Search is handled by the action view itself, so the tap is only consumed here.
        if (id == R.id.action_search) {

            return true;
        } else if (id == R.id.action_calendar) {
            loadFragment(4);
            return true;
        } else if (id == R.id.action_list) {
            loadFragment(0);
            return true;
        } else if (id == R.id.action_language) {
            // The language submenu is rebuilt each time it opens, from the online fragment's
            // current list; only languages with at least one tag are listed, titled by their
            // display name. Items added this way have no id of their own, so their clicks reach
            // the else branch below.
            if (currentFragment instanceof OnlineFragment) {
                List<Language> languageList = ((OnlineFragment) currentFragment).getAllLanguages();
                SubMenu menu = item.getSubMenu();
                menu.clear();
                if (languageList != null && languageList.size() > 0) {
                    for (Language l : languageList) {
                        if (l.getTags() != null && l.getTags().size() > 0) {
                            menu.add(l.getDisplay());
                        }
                    }
                }
            }
        } else {
            // Language Selection
            if (currentFragment instanceof OnlineFragment) {
                // Matches the tapped item to a language by its title, so display names need to be
                // distinct. A match is saved under "lang" in the default preferences and applied
                // to the online fragment; items that match nothing pass through untouched.
                List<Language> languageList = ((OnlineFragment) currentFragment).getAllLanguages();
                if (languageList != null && languageList.size() > 0) {
                    for (Language l : languageList) {
                        if (l.getTags() != null && l.getTags().size() > 0) {
                            if (l.getDisplay().equals(item.getTitle().toString())) {
                                PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString("lang", l.getId()).apply();
                                ((OnlineFragment) currentFragment).selectLanguage(l);
                            }
                        }
                    }
                }
            }
        }
        // The language menu and unmatched items fall through to the platform's default handling.
        return super.onOptionsItemSelected(item);
    }

    //region BirthdayList Fragment Communication
    @Override
    public void onBirthdayListItemClick(int ID, View view) {
        // Passes the person id as "id" and animates the tapped view into the details screen under
        // the shared name "detail:header:image", which the target layout must give to the matching
        // element.
        Intent intent = new Intent(this, PersonDetailsActivity.class);
        intent.putExtra("id", ID);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, new Pair<>(view, "detail:header:image"));
        startActivity(intent, options.toBundle());
    }

    @Override
    public void onBirthdayListItemLongClick(PersonDetails selectedPerson) {
        // Starts the list's contextual action mode with the callback the fragment supplies, and
        // only while the list is the current screen.
        if (currentFragment instanceof BirthdayListFragment) {
            startSupportActionMode(((BirthdayListFragment) currentFragment).getCallback());
        }
    }
    //endregion

    //region Person Details Fragment callback

    @Override
    public void onBirthdayCallListener(String phone) {
        // Numbers arrive as one ";"-separated string. With one entry the dialer opens directly;
        // for "123;456" a chooser lists both and dials the picked index. An empty string splits
        // into one empty entry, so it takes the direct path with a bare "tel:" URI. ACTION_DIAL
        // only fills in the dialer and needs no call permission.
        String[] phoneList = phone.split(";");
        if (phoneList.length == 1) {
            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
            dialIntent.setData(Uri.parse("tel:" + phoneList[0]));
            startActivity(dialIntent);
        } else {
            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setTitle(R.string.choose_phone_no);
            builder.setIcon(R.drawable.ic_phone_primary_24dp);
            builder.setItems(phoneList, (dialog, which) -> {
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                dialIntent.setData(Uri.parse("tel:" + phoneList[which]));
                startActivity(dialIntent);
            });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    public void onBirthdayMessageListener(String phone) {
        // Same split rule as calling: one number goes straight to WishSendActivity as the "phone"
        // extra, several open a chooser first.
        String[] phoneList = phone.split(";");
        if (phoneList.length == 1) {
            Intent intent = new Intent(this, WishSendActivity.class);
            intent.putExtra("phone", phoneList[0]);
            startActivity(intent);
        } else {
            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setTitle(R.string.choose_phone_no);
            builder.setIcon(R.drawable.ic_message_primary_24dp);
            builder.setItems(phoneList, (dialog, which) -> {
                Intent intent1 = new Intent(getApplicationContext(), WishSendActivity.class);
                intent1.putExtra("phone", phoneList[which]);
                startActivity(intent1);
            });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    public void onBirthdayEmailListener(String email) {
        // Emails follow the same ";"-separated rule and are sent as the "email" extra.
        String[] emailList = email.split(";");
        if (emailList.length == 1) {
            Intent intent = new Intent(this, WishSendActivity.class);
            intent.putExtra("email", emailList[0]);
            startActivity(intent);
        } else {
            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setTitle(R.string.choose_email);
            builder.setIcon(R.drawable.ic_message_primary_24dp);
            builder.setItems(emailList, (dialog, which) -> {
                Intent intent1 = new Intent(getApplicationContext(), WishSendActivity.class);
                intent1.putExtra("email", emailList[which]);
                startActivity(intent1);
            });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    public void onBirthdayEditListener(int ID) {
        Intent intent = new Intent(this, PersonAddActivity.class);
        intent.putExtra("id", ID);
        startActivity(intent);
    }

    @Override
    public void onInstagramListener(String url) {
        startActivity(LinksUtils.getIntentFromType(this, url, DetailsType.INSTAGRAM));
    }

    @Override
    public void onFacebookListener(String url) {
        startActivity(LinksUtils.getIntentFromType(this, url, DetailsType.FACEBOOK));
    }

    @Override
    public void onTwitterListener(String url) {
        startActivity(LinksUtils.getIntentFromType(this, url, DetailsType.TWITTER));
    }
    //endregion

    @Override
    public void onOnlineBirthdayClick(OnlineBirthdayUser onlineBirthdayUser, int Position) {
        Intent intent = new Intent(this, ProfileOnlineActivity.class);
        // The user is flattened with toMap and sent as the "birthday" extra for the online profile
        // screen to read.
        intent.putExtra("birthday", onlineBirthdayUser.toMap());
        startActivity(intent);
    }

    //region Wish Callback
    @Override
    public void onWishCopy(String message) {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Puts both forms on the clipboard: the original message as HTML, and a plain version
            // in which each "<br>" becomes a newline and any remaining tag is removed, so
            // "Hi<br><b>Sam</b>" gives "Hi\nSam". Any exception while building or setting the clip
            // shows the error snackbar instead.
            ClipData clip = ClipData.newHtmlText("simple text", message.replaceAll("<br>", "\n").replaceAll("(<([^>]+)>)", ""), message);
            clipboard.setPrimaryClip(clip);
            showSnackbar(R.string.wish_copy_message_success);
        } catch (Exception ex) {
            showSnackbar(R.string.wish_copy_message_error);
        }
    }

    @Override
    public void onWishShare(String message) {
        shareWishIntent(message);
    }

    private void shareWishIntent(String message) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // Shares only the plain form, stripped the same way as the clipboard copy, through a
        // system chooser.
        String text = message.replaceAll("<br>", "\n").replaceAll("(<([^>]+)>)", "");
        shareIntent.setType(getString(R.string.text_plain));
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.send)));
    }

    @Override
    public void onWishClick(String message) {
        showShareOptionDialog(message);
    }

    @Override
    public boolean onWishLike(String id, boolean isLiked) {
        // Returns true only for a signed-in user; otherwise it offers sign-in and returns false.
        if (auth.getCurrentUser() != null) {
            return true;
        } else {
            loginDialog();
            return false;
        }
    }

    @Override
    public void onWishReport(String messageID) {
        // Reporting also requires sign-in; signed-out users get the login prompt instead of the
        // report dialog.
        if (auth.getCurrentUser() != null) {
            reportDialog(messageID);
        } else {
            loginDialog();
        }
    }

    @Override
    public void uploadWish(Wish wish) {
        // Checks run in order: sign-in first, then connectivity; only then is the wish text handed
        // to the online add screen as "msg".
        if (auth.getCurrentUser() == null) {
            loginDialog();
        } else {
            if (!IsInternetConnected()) {
                showSnackbar(R.string.no_internet);
            } else {
                Intent intent = new Intent(this, WishAddOnlineActivity.class);
                intent.putExtra("msg", wish.Message);
                startActivity(intent);
            }
        }
    }

    @Override
    public void OnWishListFragmentInteractionDelete(Wish wish) {
        try {
            // The result of deleteWish is treated as a count: above zero shows "Deleted", zero
            // shows "Unable To Delete", and any exception shows a generic toast.
            WishDataRepository repo = new WishDataRepository(this);
            if (repo.deleteWish(wish) > 0) {
                Snackbar.make(Objects.requireNonNull(findViewById(R.id.main_root)), "Deleted", Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(Objects.requireNonNull(findViewById(R.id.main_root)), "Unable To Delete", Snackbar.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClickWish(String message) {
        // Both saved-wish callbacks reuse the same bottom sheet and clipboard paths as the online
        // wishes.
        showShareOptionDialog(message);
    }

    @Override
    public void onCopyWish(String message) {
        onWishCopy(message);
    }
    //endregion

    //region WishSend Intent
    private void wishMessageIntent(String message) {
        // Strips HTML the same way as sharing, so the send screen receives plain text under "msg".
        Intent intent = new Intent(MainActivity.this, WishSendActivity.class);
        intent.putExtra("msg", message.replaceAll("<br>", "\n").replaceAll("(<([^>]+)>)", ""));
        startActivity(intent);
    }

    /**
     * Builds the card screen intent with only the extras that carry data, then opens it with or
     * without a transition.
     */
    private void wishCardIntent(String message, int cardId, View view) {
        Intent intent = new Intent(MainActivity.this, WishImageActivity.class);
        String messageText = message.replaceAll("<br>", "\n").replaceAll("(<([^>]+)>)", "");
        // An empty message after stripping, as from the offline cards, adds no "msg" extra; a card
        // id of 0, as from the share dialog, adds no "cardID", so 0 is never sent as a card.
        if (!messageText.isEmpty()) {
            intent.putExtra("msg", messageText);
        }
        if (cardId != 0) {
            intent.putExtra("cardID", cardId);
        }
        // Without a source view, as from the share dialog, the card screen opens with no
        // shared-element animation.
        if (view != null) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(MainActivity.this, new Pair<>(view, "detail:header:image"));
            startActivity(intent, options.toBundle());
        } else {
            startActivity(intent);
        }
    }

    //endregion

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        switch (item.getItemId()) {
            case R.id.nav_help:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case R.id.nav_share_app:
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType(getString(R.string.text_plain));
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_link_message) + getString(R.string.app_link));
                startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_via)));
                break;
            case R.id.nav_feedback:
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setType(getString(R.string.text_plain));
                intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email_address)});
                // The subject joins the app name, " v", the version string, "-" and the feedback
                // label.
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " v" + getString(R.string.summary_version) + "-" + getString(R.string.feedback));
                startActivity(Intent.createChooser(intent, getString(R.string.email_via)));
                break;
            case R.id.nav_backup:
                onBackup();
                break;
            case R.id.nav_remove_ads:
                drawer.closeDrawers();
                onRemoveAdsBtnClick();
                break;
            case R.id.nav_import:
                setContactPermission();
                break;
            case R.id.nav_setting:
                // Finishing after launching settings closes the main screen, which also triggers
                // onDestroy and its widget refresh.
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivity(settingsIntent);
                finish();
                break;
            case R.id.nav_more_apps:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.more_apps_url))));
                break;
            case R.id.nav_facebook:
                try {
                    String url = "fb://page/" + getString(R.string.facebook);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception ex) {
                    String url = "https://www.facebook.com/" + getString(R.string.facebook);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                break;
            case R.id.nav_twitter:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.twitter_url))));
                break;
            case R.id.nav_youtube:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.youtube_url))));
                break;
            case R.id.nav_instagram:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.instagram_url))));
                break;
            case R.id.nav_privacy_policy:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url))));
                break;
            // Reachable only when updateUserDetails has made the admin item visible from the token
            // claim.
            case R.id.nav_admin:
                startActivity(new Intent(this, AdminActivity.class));
                break;
        }
        // Returning false leaves the tapped drawer item unhighlighted, since NavigationView marks
        // an item selected only on true.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the drawer header each time the screen comes back, such as after returning
        // from the profile screen.
        updateUserDetails();
    }

    @Override
    protected void onDestroy() {
        // Each time the main screen is destroyed, including when settings finishes it, the
        // home-screen widget is told to reload so changes made here show up.
        RefreshWidget();
        super.onDestroy();
    }

    private void RefreshWidget() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());
        // Asks each placed BirthdayWidget instance to reload the collection behind appwidget_list;
        // with no widgets placed the id array is empty and nothing reloads.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, BirthdayWidget.class));
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.appwidget_list);
    }

    private void onFabClick() {
        // The cast relies on the tag always being an Integer, which onCreate and loadFragment
        // ensure. Tags 1 and 3 both reach the last branch, which needs a signed-in user and a
        // connection before opening the online add screen.
        if ((Integer) fab.getTag() == 0) {
            startActivity(new Intent(this, PersonAddActivity.class));
        } else if ((Integer) fab.getTag() == 2) {
            startActivity(new Intent(this, WishAddActivity.class));
        } else {
            if (auth.getCurrentUser() == null) {
                loginDialog();
            } else {
                if (!IsInternetConnected()) {
                    showSnackbar(R.string.no_internet);
                } else {
                    startActivity(new Intent(this, WishAddOnlineActivity.class));
                }
            }
        }
    }

    private void setContactPermission() {
        // Checks the contacts permission first; if it is missing, the system prompt answers in
        // onRequestPermissionsResult with code 10, which starts the import on grant.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS},
                    MY_PERMISSIONS_REQUEST_READ_CONTACTS);
        } else {
            onImportClick();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onImportClick();
                } else {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
        // Passing the result to super keeps the default dispatch, such as to fragments that asked
        // for permissions themselves.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void onImportClick() {
        startActivity(new Intent(this, FromContactsActivity.class));
    }

    private void onBackup() {
        startActivity(new Intent(this, BackupActivity.class));
    }

    // region Login/Logout
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // Parses the FirebaseUI result; on success the new user is already the current
            // FirebaseAuth user, so updateUserDetails can read it straight away.
            IdpResponse response = IdpResponse.fromResultIntent(data);

            // Successfully signed in
            if (resultCode == RESULT_OK) {
                showSnackbar(R.string.sign_in_successful);
                updateUserDetails();
            } else {
                // Sign in failed
                if (response == null) {
                    // User pressed back button
                    showSnackbar(R.string.sign_in_cancelled);
                } else {
                    // Only the NO_NETWORK error gets its own message; any other error code, or a
                    // missing error, shows the generic one.
                    if (response.getError() != null && response.getError().getErrorCode() == ErrorCodes.NO_NETWORK) {
                        showSnackbar(R.string.no_internet);
                    } else {
                        showSnackbar(R.string.unknown_error);
                    }
                }
            }
        }
    }

    public void setLogin() {
        // Checks the connection before starting, so an offline tap shows a snackbar instead of
        // opening the sign-in flow.
        if (IsInternetConnected()) {
            // The custom layout binds its three buttons to the Google, email and Facebook
            // providers; each id must exist in layout_login and match a provider listed below.
            AuthMethodPickerLayout authMethodPickerLayout = new AuthMethodPickerLayout.Builder(R.layout.layout_login)
                    .setGoogleButtonId(R.id.login_google)
                    .setEmailButtonId(R.id.login_email)
                    .setFacebookButtonId(R.id.login_facebook)
                    .build();
            // Facebook sign-in additionally asks for the user_birthday permission.
            AuthUI.IdpConfig facebookIdp = new AuthUI.IdpConfig.FacebookBuilder().setPermissions(Arrays.asList("user_birthday")).build();
            // Choose authentication providers
            List<AuthUI.IdpConfig> providers = Arrays.asList(
                    new AuthUI.IdpConfig.GoogleBuilder().build(),
                    new AuthUI.IdpConfig.EmailBuilder().build(),
                    facebookIdp
            );

            // Create and launch sign-in intent
            Intent signInIntent = AuthUI.getInstance()
                    .createSignInIntentBuilder()
                    .setTheme(R.style.AppTheme)
                    .setAuthMethodPickerLayout(authMethodPickerLayout)
                    .setAvailableProviders(providers)
                    .build();
            // The result comes back in onActivityResult under RC_SIGN_IN.
            startActivityForResult(signInIntent, RC_SIGN_IN);
        } else {
            showSnackbar(R.string.no_internet);
        }
    }

    private void setLogout() {
        // Sign-out runs asynchronously; the snackbar and header refresh run in the completion
        // listener, which fires whether or not the task succeeded.
        AuthUI.getInstance()
                .signOut(this)
                .addOnCompleteListener(task -> {
                    // user is now signed out
                    showSnackbar(R.string.sign_out_successful);
                    updateUserDetails();
                });
    }

    private void showSnackbar(int stringID) {
        // Snackbars need a view in this layout; if main_root is not found, a toast carries the
        // same text.
        View v = findViewById(R.id.main_root);
        if (v != null) {
            Snackbar.make(v, stringID, Snackbar.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, stringID, Toast.LENGTH_SHORT).show();
        }
    }

    private void updateUserDetails() {
        // Resets or fills the drawer header from the current Firebase user; when signed out it
        // shows the placeholder image and name, the login label, and hides the admin item.
        FirebaseUser user = auth.getCurrentUser();
        if (user == null) {
            profileImg.setImageResource(R.drawable.ic_baseline_account_circle_24);
            userName.setText(R.string.username);
            btnLogin.setText(R.string.login);
            if (navigationView != null) {
                navigationView.getMenu().findItem(R.id.nav_admin).setVisible(false);
            }
        } else {
            // Without a photo URL the image view keeps whatever it showed before.
            if (user.getPhotoUrl() != null) {
                Glide.with(this)
                        .load(user.getPhotoUrl())
                        .thumbnail(0.5f)
                        .apply(new RequestOptions().circleCrop())
                        .into(profileImg);
            }
            userName.setText(user.getDisplayName());
            btnLogin.setText(R.string.logout);
            // Reads the cached ID token without forcing a refresh and shows the admin item only
            // when its "admin" claim is true. A missing claim unboxes null and throws, and a
            // non-boolean value fails the cast; both are caught and treated as false. If fetching
            // the token fails, no listener runs and the item keeps its previous visibility.
            user.getIdToken(false).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                @Override
                public void onSuccess(GetTokenResult getTokenResult) {
                    boolean isAdmin;
                    try {
                        isAdmin = (boolean) getTokenResult.getClaims().get("admin");
                    } catch (Exception ex) {
                        isAdmin = false;
                    }
                    if (navigationView != null) {
                        navigationView.getMenu().findItem(R.id.nav_admin).setVisible(isAdmin);
                    }
                }
            });
        }
    }

    //endregion

    private void loginDialog() {
        // Shared gate for actions that need an account; the positive button starts the same
        // sign-in flow as the drawer button.
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(MainActivity.this);
        builder.setTitle(R.string.login)
                .setIcon(R.drawable.ic_cake_black_24dp)
                .setMessage(R.string.login_first)
                .setPositiveButton(R.string.login, (dialog, which) -> {
                    setLogin();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onItemClick(int id, View view) {
        // Calendar taps reuse the list's details navigation, including the shared-element
        // transition.
        onBirthdayListItemClick(id, view);
    }

    //region Wish
    private void reportDialog(String messageID) {
        // Inflated with a null parent because the dialog supplies its own container; the builder
        // sets only the view and the title.
        View view = getLayoutInflater().inflate(R.layout.dialog_report, null);
        final EditText eTxtReport = view.findViewById(R.id.eTxtReport);
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(MainActivity.this);
        builder.setView(view)
                .setTitle(R.string.message);
        builder.create().show();
    }

    private void showShareOptionDialog(String message) {
        ShareOptionDialog dialog = new ShareOptionDialog(this, message);
        dialog.show();
    }

    /**
     * Bottom sheet that offers three uses of a wish: share it as plain text, open it for editing
     * in the send screen, or put it on a card; each action dismisses the sheet after starting its
     * screen. Each row is null-checked, so a layout that lacks one of them still works.
     */
    private class ShareOptionDialog extends BottomSheetDialog {

        ShareOptionDialog(Context context, String message) {
            super(context);
            setContentView(R.layout.dialog_share_card);
            View ll = findViewById(R.id.dialog_share_card_text);
            if (ll != null) {
                ll.setOnClickListener((v) -> {
                    shareWishIntent(message);
                    dismiss();
                });
            }
            ll = findViewById(R.id.dialog_share_card_edit);
            if (ll != null) {
                ll.setOnClickListener((v) -> {
                    wishMessageIntent(message);
                    dismiss();
                });
            }
            ll = findViewById(R.id.dialog_share_card_card);
            if (ll != null) {
                ll.setOnClickListener((v) -> {
                    wishCardIntent(message, 0, null);
                    dismiss();
                });
            }

            ll = findViewById(R.id.dialog_share_card_cancel);
            if (ll != null) {
                ll.setOnClickListener((v) -> dismiss());
            }
        }
    }
    //endregion

    //region Util Methods
    private boolean IsInternetConnected() {
        // Reads the active network info; a missing service, no active network or any exception
        // counts as offline.
        ConnectivityManager conMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr == null) {
            return false;
        } else {
            try {
                NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
                return netInfo != null && netInfo.isConnected();
            } catch (Exception ex) {
                return false;
            }
        }
    }

    //endregion

    //region Remove Ads
    private BillingClient billingClient;

    /**
     * Connects each time the drawer item is tapped; only a successful setup moves on to the
     * product query, and a disconnect is not acted on.
     */
    private void onRemoveAdsBtnClick() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    querySkuDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    private void querySkuDetails() {
        // Asks for the single in-app product "remove_ads"; the purchase flow launches only when
        // exactly one detail comes back, so an empty or failed query ends without a message.
        List<String> skuList = new ArrayList<>();
        skuList.add("remove_ads");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),(billingResult, skuDetailsList) -> {
            if (skuDetailsList != null && skuDetailsList.size() == 1) {
                SkuDetails skuDetails = skuDetailsList.get(0);
                requestPurchase(skuDetails);
            }
        });
    }

    private void requestPurchase(SkuDetails skuDetails) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();

        // The purchase result arrives later in onPurchasesUpdated, not here.
        billingClient.launchBillingFlow(this, billingFlowParams);
    }

    private void pendingPurchaseCheck() {
        // Runs synchronously on the client's purchase list for in-app items; only the first
        // purchase returned is processed.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchases = result.getPurchasesList();
        if (purchases == null || purchases.size() == 0) {
            return;
        }
        Purchase pendingPurchase = purchases.get(0);
        handlePurchase(pendingPurchase);
    }

    private void handlePurchase(Purchase purchase) {
        // Pending purchases are reported and left for a later check; all others must pass the
        // Security signature check over the original JSON before they are acknowledged.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            showSnackbar(R.string.purchase_pending);
            return;
        }
        Security security = new Security();
        if (!security.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
            Toast.makeText(this, R.string.purchase_verification_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Verification Successful
        Toast.makeText(this, R.string.purchase_successful, Toast.LENGTH_SHORT).show();
        acknowledgePurchase(purchase);
    }

    private void acknowledgePurchase(Purchase purchase) {
        // Only an unacknowledged purchase is sent; the ads flag is written in the callback, where
        // ITEM_ALREADY_OWNED counts as success along with OK.
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED || billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    SetPreference(true);
                }
            });
        }
    }

    /**
     * Writes the flag that onCreate reads to hide the remove-ads drawer item.
     */
    private void SetPreference(boolean adRemoved) {
        SharedPreferences pref = getSharedPreferences("pref_remove_ads", 0); // 0 - for private mode
        pref.edit().putBoolean("ads_removed", adRemoved).apply();
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // OK with a list sends each purchase through verification; ITEM_ALREADY_OWNED acknowledges
        // what it can and turns the flag on directly; ITEM_NOT_OWNED turns it off; any other code,
        // including a cancelled purchase flow, shows the generic error.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    acknowledgePurchase(purchase);
                }
            }
            showSnackbar(R.string.purchase_successful);
            SetPreference(true);
        }
        else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
            SetPreference(false);
        }
        else {
            showSnackbar(R.string.something_went_wrong);
        }
    }
    //endregion
}
