/*
 * Hosts every screen of the app as a fragment swapped into one container, with a right-side drawer
 * menu, a toolbar with cart and notification badges, and a camera or gallery image picker. Each
 * show method pushes a fragment onto the back stack under a string tag and records an integer page
 * id in currentPage. Most show methods return early when that id is already their own, and
 * onBackPressed maps the tag of the new top entry back to its id. Every navigation through
 * showFragment fetches the cart count again, while the notification count is fetched at start and
 * on refreshAttachments. onCreate binds the toolbar, drawer, chooser and bell, then shows home
 * once the company settings request finishes, whether it succeeds or fails.
 */
package com.talsatra.app.talsatra.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.ronash.pushe.Pushe;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.common.io.ImageReader;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.fragment.CategoryFragment;
import com.talsatra.app.talsatra.fragment.ChargeFragment;
import com.talsatra.app.talsatra.fragment.ContactUsFragment;
import com.talsatra.app.talsatra.fragment.CreditFragment;
import com.talsatra.app.talsatra.fragment.FeedbackFragment;
import com.talsatra.app.talsatra.fragment.HomeFragment;
import com.talsatra.app.talsatra.fragment.LoginFragment;
import com.talsatra.app.talsatra.fragment.NotificationsFragment;
import com.talsatra.app.talsatra.fragment.OrdersFragment;
import com.talsatra.app.talsatra.fragment.ProductCategoryFragment;
import com.talsatra.app.talsatra.fragment.ProductOrderFragment;
import com.talsatra.app.talsatra.fragment.RegisterFragment;
import com.talsatra.app.talsatra.fragment.SubmitCheckFragment;
import com.talsatra.app.talsatra.fragment.SubmitReceiptFragment;
import com.talsatra.app.talsatra.fragment.TransactionListFragment;
import com.talsatra.app.talsatra.fragment.Validatable;
import com.talsatra.app.talsatra.ui.fragment.account.ChangePasswordFragment;
import com.talsatra.app.talsatra.ui.fragment.account.ForgotPasswordFragment;
import com.talsatra.app.talsatra.ui.fragment.account.MobileActivationFragment;
import com.talsatra.app.talsatra.ui.fragment.account.PasswordRecoveryFragment;
import com.talsatra.app.talsatra.ui.fragment.address.AddressListFragment;
import com.talsatra.app.talsatra.ui.fragment.address.NewAddressFragment;
import com.talsatra.app.talsatra.askprice.AskPriceCreateFragment;
import com.talsatra.app.talsatra.askprice.AskPriceDetailFragment;
import com.talsatra.app.talsatra.askprice.AskPriceListFragment;
import com.talsatra.app.talsatra.cart.fragment.CartDetailsFragment;
import com.talsatra.app.talsatra.cart.fragment.CartFragment;
import com.talsatra.app.talsatra.cart.fragment.CartHistoryFragment;
import com.talsatra.app.talsatra.config.ApiConstants;
import com.talsatra.app.talsatra.ui.fragment.checkout.FinalizeCartFragment;
import com.talsatra.app.talsatra.dashboard.DashboardFragment;
import com.talsatra.app.talsatra.ui.order.OrderDetailFragment;
import com.talsatra.app.talsatra.ui.order.OrderListFragment;
import com.talsatra.app.talsatra.fragment.page.ArticlePagesFragment;
import com.talsatra.app.talsatra.fragment.page.NewsPagesFragment;
import com.talsatra.app.talsatra.fragment.page.StaticPageFragment;
import com.talsatra.app.talsatra.fragment.page.TemplatePagesFragment;
import com.talsatra.app.talsatra.fragment.shop.DynamicCategoryFragment;
import com.talsatra.app.talsatra.fragment.shop.PriceDetailFragment;
import com.talsatra.app.talsatra.fragment.shop.PriceListFragment;
import com.talsatra.app.talsatra.ui.fragment.sendorder.SendOrdersFragment;
import com.talsatra.app.talsatra.fragment.ticket.TicketCreateFragment;
import com.talsatra.app.talsatra.fragment.ticket.TicketDetailFragment;
import com.talsatra.app.talsatra.fragment.ticket.TicketListFragment;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.talsatra.app.talsatra.model.AddressModel;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.AppSettings;
import com.talsatra.app.talsatra.model.AskPrice;
import com.talsatra.app.talsatra.model.AttachmentApi;
import com.talsatra.app.talsatra.model.CartResponse;
import com.talsatra.app.talsatra.model.CategoryModel;
import com.talsatra.app.talsatra.model.CompanySession;
import com.talsatra.app.talsatra.model.MenuItem;
import com.talsatra.app.talsatra.model.PasswordRecoveryRequest;
import com.talsatra.app.talsatra.model.Ticket;
import com.talsatra.app.talsatra.model.UserSession;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Receives clicks from the toolbar menu icon and from every drawer row through onClick, which
 * routes them by view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes handed to startActivityForResult, matched in onActivityResult. They are
     * public, static and not final, so reassigning one also changes what the result handler
     * matches, and the values must stay distinct from each other.
     */
    public static int galleryRequestCode = 1000;
    public static int cameraRequestCode = 1100;
    /**
     * Matched in onRequestPermissionsResult, where only a denial under one of these two codes
     * produces a message.
     */
    public static int cameraPermissionRequestCode = 1001;
    public static int storagePermissionRequestCode = 1002;
    protected Context context;
    protected FragmentManager fragmentManager;
    protected PersianButton loginButton;
    protected AppCompatActivity activity;
    protected RelativeLayout loginItem;
    protected RelativeLayout dashboardItem;
    protected RelativeLayout orderListItem;
    protected RelativeLayout categoriesItem;
    protected RelativeLayout billOrderListItem;
    protected RelativeLayout sendOrdersItem;
    private RelativeLayout financialItem;
    protected RelativeLayout askPriceItem;
    protected RelativeLayout messageBoxItem;
    protected RelativeLayout creditAccountItem;
    protected RelativeLayout moneyBagItem;
    protected RelativeLayout contactUsItem;
    protected RelativeLayout logoutItem;
    protected RelativeLayout changeCompanyItem;
    protected RelativeLayout registerItem;
    protected RelativeLayout mainItem;
    protected RelativeLayout chargeItem;
    protected RelativeLayout priceListItem;
    protected RelativeLayout feedbackItem;
    protected DrawerLayout drawerLayout;
    protected TextView versionText;
    protected LinearLayout profileLayout;
    protected LinearLayout loginLayout;
    protected ImageView menuButton;
    /**
     * Id of the screen on top of the back stack: 0 before any screen, 1 for home, and one fixed
     * number per show method, for example 31 for the cart and 4 for login. Show methods set it,
     * onBackPressed restores it from the back-stack tag, and the guarded show methods compare
     * against it.
     */
    protected int currentPage = 0;

    protected PersianTextView userNameText;
    protected PersianTextView companyNameText;
    protected ImageView companyImage;
    protected Toolbar toolbar;
    protected FrameLayout notificationContainer;
    protected PersianTextView notificationCountText;
    protected PersianTextView pageTitleText;

    /**
     * Number shown on the cart badge. It is taken from the server in handleCartResult and changed
     * locally by incrementCartCount and decrementCartCount, which do not call the server.
     */
    public int cartCount = 0;
    private ScaleAnimation zoomOutAnimation;
    private ScaleAnimation zoomInAnimation;
    private FrameLayout cartContainer;
    private PersianTextView cartCountText;
    /**
     * Set from the start of the zoom-out until its end; while it is set, startZoomAnimation does
     * nothing.
     */
    private boolean animating = false;
    private LinearLayout imageChooserLayout;
    private LinearLayout chooseFromGalleryView;
    private LinearLayout chooseFromCameraView;
    private ImageView closeChooserView;
    private PersianTextView imageChooserTitle;
    /**
     * Callback of the pending image pick, set by showImageChooser or setCallback and answered from
     * onActivityResult. A newer pick overwrites it, so only one pick can be pending at a time.
     */
    private ResultCallback resultCallback;
    /**
     * Set in showImageChooser and read when the gallery option is tapped, to choose between the
     * single and the multi-select intent.
     */
    private boolean allowMultiple;
    /**
     * Absolute path of the temp file handed to the camera. onActivityResult compresses that file
     * and reports its URI.
     */
    private String photoPath;
    private FirebaseAnalytics analytics;
    private RelativeLayout addressItem;
    private RelativeLayout basketListItem;

    /**
     * Plays a shrink-then-grow pulse on the cart count text and writes the number at the smallest
     * point, so the change appears mid-pulse. Both animations scale about the view's centre (pivot
     * 0.5, 0.5 relative to self) between full size and 40%, 150 ms each. A call made while a pulse
     * runs is skipped. onAnimationEnd reads cartCount only when it fires, so a second increment
     * during the pulse still ends on the latest number: from 3, two quick increments show 5 after
     * one pulse.
     */
    private void startZoomAnimation() {
        if (zoomOutAnimation == null || !animating) {
            // Both animations are created together on first use. Later calls only reset their
            // settings and listener.
            if (zoomOutAnimation == null || zoomInAnimation == null) {
                zoomOutAnimation = new ScaleAnimation(1.0f, 0.4f, 1.0f, 0.4f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                        0.5f);

                zoomInAnimation = new ScaleAnimation(0.4f, 1.0f, 0.4f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                        0.5f);
            }

            zoomOutAnimation.setDuration(150);
            zoomInAnimation.setDuration(150);

            // fillAfter keeps the final scale after each half ends. The text stays at 40% until
            // the zoom-in starts, then stays at full size.
            zoomOutAnimation.setFillAfter(true);
            zoomOutAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            zoomInAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            zoomInAnimation.setFillAfter(true);
            // The listener is attached again on every accepted call because onAnimationEnd removes
            // it. Without this, a later pulse would leave the text shrunk and never write the new
            // number.
            zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                    animating = true;
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // Starting the zoom-in here chains the two halves; the zoom-in has no listener
                    // of its own.
                    cartCountText.startAnimation(zoomInAnimation);
                    // Writes whatever cartCount holds now, including changes made during the
                    // zoom-out.
                    setCartCount(cartCount);
                    // Removed so that this end handler runs once per pulse; the next accepted call
                    // attaches it again.
                    zoomOutAnimation.setAnimationListener(null);
                    animating = false;
                }
            });

            cartCountText.startAnimation(zoomOutAnimation);
        }
    }

    /**
     * Binds the cart badge, shows the locally held count at once, then asks the server for the
     * real count and lets handleCartResult show or hide the badge. Guests are skipped entirely, so
     * without a session the badge keeps whatever state it had. This runs from showFragment, so the
     * count is fetched again on every navigation.
     */
    public void initCart() {
        UserSession userSession = UserSession.getSession(context);
        if (userSession == null) return;
        cartContainer = (FrameLayout) findViewById(R.id.containerCart);
        cartCountText = (PersianTextView) findViewById(R.id.cartItemCount);

        cartContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCart();
            }
        });

        // Shows the last known count until the server answers; the answer replaces it through
        // handleCartResult.
        cartCountText.setText(String.valueOf(this.cartCount));

        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse result) {
                handleCartResult(result);
            }

            // A request that fails through onError changes nothing, so the badge keeps its
            // previous visibility and number.
            @Override
            public void onError(String message) {

            }
        };

        CartResponse.fetchCart(context, callback);
    }

    /**
     * Applies the fetched count. The session is read again because the reply arrives later; if the
     * user has logged out meanwhile, the result is dropped. On success, result.data must hold an
     * Integer, since the cast unboxes it. A count above 0 shows the badge with that number, while
     * a count of 0 or a result with success false hides it. For example, data 3 shows "3", and
     * data 0 hides the badge.
     */
    private void handleCartResult(ApiResponse result) {
        UserSession userSession = UserSession.getSession(context);
        if (userSession == null) return;
        if (result.success) {
            cartCount = (int) result.data;
            if (cartCount > 0) {
                setCartCount(cartCount);
                cartContainer.setVisibility(View.VISIBLE);

                // The click listener is set again because decrementCartCount removes it when the
                // count falls below 1.
                cartContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showCart();
                    }
                });

                return;
            }
        }

        cartContainer.setVisibility(View.GONE);
    }

    private void setCartCount(int count) {
        this.cartCount = count;
        cartCountText.setText(String.valueOf(count));
    }

    /**
     * Opens the cart screen. From finalize-cart (32), product order (18) or product banner (44) it
     * first pops one entry, so the cart replaces that screen instead of stacking on it. On page
     * 18, for example, the product page is popped and the cart is pushed over whatever lay below.
     * When the cart is already on top (31), nothing is pushed.
     */
    public void showCart() {

        if (this.currentPage == 32 || this.currentPage == 18 || this.currentPage == 44) {
            popBackStackTimes(1);
        }

        if (this.currentPage == 31) {
            return;
        }

        this.showFragment(new CartFragment(), "frg_user_cart");
        this.currentPage = 31;
    }

    // INCREMENT CART COUNT BY ONE.
    public void incrementCartCount() {
        // The badge is hidden whenever the count drops below 1. The first item added after that
        // shows it again and restores the click listener that decrementCartCount removed.
        if (cartContainer.getVisibility() == View.GONE) {
            cartContainer.setVisibility(View.VISIBLE);
            cartContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCart();
                }
            });
        }

        // The number itself is written by startZoomAnimation in the middle of the pulse, not here.
        cartCount++;
        startZoomAnimation();
    }

    // DECREMENT CART COUNT BY ONE.
    public void decrementCartCount() {
        // The count drops first and is tested afterwards. Going from 1 to 0 hides the badge and
        // detaches its listener, while going from 2 to 1 keeps it shown. The pulse runs in either
        // case.
        if (--cartCount < 1) {
            cartContainer.setVisibility(View.GONE);
            cartContainer.setOnClickListener(null);
        }
        startZoomAnimation();
    }

    /**
     * Dispatches a drawer tap by view id. The checks are separate ifs, but resource ids differ, so
     * at most one branch runs. The header login button and the login row both open login, send
     * orders opens with type 2, and financial opens with type 4. The drawer is toggled at the end
     * even when no id matched.
     */
    private void onDrawerItemClicked(int itemId) {
        if (itemId == R.id.drawer_btn_drawer_item_header_login) {
            showLogin();
        }

        if (itemId == R.id.drawer_rl_container_drawer_item_login) {
            showLogin();
        }

        if (itemId == R.id.drawer_rl_container_drawer_item_register) {
            showRegister();
        }

        if (itemId == R.id.drawer_rl_container_drawer_item_main) {
            showMain();
        }

        if (itemId == R.id.drawer_rl_container_drawer_item_address) {
            showAddresses();
        }

        if (itemId == R.id.drawer_rl_container_drawer_item_dashboard) {
            showDashboard();
        }

        if (itemId == R.id.drawer_rl_container_drawer_item_bill_order_list) {
            showBillOrders();
        }

        if (itemId == R.id.drawer_rl_container_drawer_item_send_orders) {
            showSendOrders(2);
        }

        if (itemId == R.id.drawer_rl_container_drawer_item_financial) {
            showFinancial(4);
        }

        if (itemId == R.id.drawer_rl_container_drawer_item_order_list) {
            showOrders();
        }

        if (itemId == R.id.drawer_rl_container_drawer_item_basket_list) {
            showCartHistory();
        }

        if (itemId == R.id.drawer_rl_container_drawer_item_ask_price) {
            showAskPriceList();
        }

        if (itemId == R.id.drawer_rl_container_drawer_item_message_box) {
            showTickets();
        }

        if (itemId == R.id.drawer_rl_container_drawer_item_credit_account) {
            showTransactions();
        }

        if (itemId == R.id.drawer_rl_container_drawer_item_money_bag) {
            showCredit();
        }

        if (itemId == R.id.drawer_rl_container_drawer_item_categories) {
            showCategories();
        }

        if (itemId == R.id.drawer_rl_container_drawer_item_price_list) {
            showPriceList();
        }

        if (itemId == R.id.drawer_rl_container_drawer_item_charge) {
            showCharge();
        }

        if (itemId == R.id.drawer_rl_container_drawer_item_feedback) {
            showFeedback();
        }

        if (itemId == R.id.drawer_rl_container_drawer_item_contact_us) {
            showContactUs();
        }

        // The callback given here ignores both outcomes, and logout moves on to switchCompany
        // without waiting for it.
        if (itemId == R.id.drawer_rl_container_drawer_item_logout) {
            this.logout(new ResultCallback() {
                @Override
                public void onSuccess(ApiResponse result) {

                }

                @Override
                public void onError(String message) {

                }
            });
        }

        if (itemId == R.id.drawer_rl_container_drawer_item_change_company) {
            switchCompany();
        }

        toggleDrawer();
    }

    /**
     * The guarded show methods all follow this pattern: return when the page id already matches,
     * otherwise push a new fragment under a fixed tag and record the id. The guard stops a second
     * tap on the same drawer row from stacking a duplicate screen.
     */
    public void showLogin() {
        if (currentPage == 4) return;

        this.showFragment(new LoginFragment(), "frg_login");
        currentPage = 4;
    }

    public void showRegister() {
        if (currentPage == 2) return;
        this.showFragment(new RegisterFragment(), "frg_register");
        currentPage = 2;
    }

    public void showMobileActivation(String mobile) {
        if (currentPage == 3) return;
        MobileActivationFragment fragment = new MobileActivationFragment();
        fragment.setPhoneNumber(mobile);
        this.showFragment(fragment, "frg_mobile_activation");
        currentPage = 3;
    }

    /**
     * Pops back to the bottom entry and marks home as current without pushing anything. The
     * popping happens even when the page id is already 1. If the bottom entry is a home fragment,
     * home ends up on top.
     */
    public void showMain() {
        popToRoot();
        if (currentPage == 1) return;
        this.currentPage = 1;
    }

    /**
     * Works like showMain() but, when the page id was not already 1, also pushes a new home
     * fragment. onCreate uses it for the first screen, with the stack empty and the id 0, and
     * popBackStackTimes uses it when the stack is empty.
     */
    public void showMain(boolean addFragment) {
        popToRoot();
        if (currentPage == 1) return;
        this.currentPage = 1;
        if (addFragment) {
            this.showFragment(new HomeFragment(), "frg_main");
        }
    }

    public void showForgotPassword() {
        if (currentPage == 28) return;
        this.showFragment(new ForgotPasswordFragment(), "frg_forgot_password");
        currentPage = 28;
    }

    public void showFeedback() {
        if (currentPage == 24) return;
        this.showFragment(new FeedbackFragment(), "frg_feedback");
        currentPage = 24;
    }

    public void showPasswordRecovery(PasswordRecoveryRequest request) {
        if (currentPage == 29) return;
        this.showFragment(PasswordRecoveryFragment.newInstance(request), "frg_password_recovery");
        currentPage = 29;
    }

    public void showDashboard() {
        if (currentPage == 5) return;
        this.showFragment(new DashboardFragment(), "frg_dashboard");
        currentPage = 5;
    }

    public void showTransactions() {
        if (currentPage == 14) return;
        this.showFragment(new TransactionListFragment(), "frg_transaction_list");
        currentPage = 14;
    }

    public void showCategories() {
        if (currentPage == 22) return;
        this.showFragment(new CategoryFragment(), "frg_category_list");
        currentPage = 22;
    }

    public void showPriceList() {
        if (currentPage == 25) return;
        this.showFragment(new PriceDetailFragment(), "frg_price_list");
        currentPage = 25;
    }

    public void showCharge() {
        if (currentPage == 27) return;
        this.showFragment(new ChargeFragment(), "frg_charge");
        currentPage = 27;
    }

    public void showContactUs() {
        if (currentPage == 23) return;
        this.showFragment(new ContactUsFragment(), "frg_contact_us");
        currentPage = 23;
    }

    public void showCredit() {
        if (currentPage == 15) return;
        this.showFragment(new CreditFragment(), "frg_credit");
        currentPage = 15;
    }

    /**
     * Logs out with a callback that ignores the outcome.
     */
    public void logout() {
        this.logout(new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse result) {

            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * UserSession.logout is only started here. switchCompany runs as soon as that call returns,
     * without waiting for the callback.
     */
    public void logout(final ResultCallback callback) {
        UserSession.logout(getApplicationContext(), callback);
        switchCompany();
    }

    public void showChangePassword() {
        if (currentPage == 30) return;
        this.showFragment(new ChangePasswordFragment(), "frg_change_password");
        currentPage = 30;
    }

    /**
     * Binds the notification bell views, then fetches the unread count for a logged-in user
     * (userId above 0); handleNotificationResult shows or hides the bell. For a guest, the
     * container is hidden at once. notificationContainer and notificationCountText must be bound
     * here before handleNotificationResult uses them.
     */
    public void bindNotifications() {
        UserSession userSession = UserSession.getSession(context);
        ImageView notificationButton = (ImageView) findViewById(R.id.activity_main_toolbar_img_notification);
        notificationContainer = (FrameLayout) findViewById(R.id.activity_main_toolbar_fl_container_notification);
        notificationCountText = (PersianTextView) findViewById(R.id.activity_main_toolbar_txt_notification_count);
        if (userSession == null || userSession.userId <= 0) {
            notificationContainer.setVisibility(View.GONE);
        } else {
            ResultCallback callback = new ResultCallback() {
                @Override
                public void onSuccess(ApiResponse result) {
                    handleNotificationResult(result);
                }

                @Override
                public void onError(String message) {

                }
            };

            AttachmentApi.fetchNotificationCount(context, callback);
        }
    }

    /**
     * Follows the same rule as the cart. On success, result.data must hold an Integer; a count
     * above 0 shows the bell with its number and opens the notifications page on tap. A count of 0
     * or success false hides the bell. A request that fails through onError never reaches this
     * method, so the bell keeps its prior state.
     */
    public void handleNotificationResult(ApiResponse result) {
        if (result.success) {
            int count = (int) result.data;
            if (count > 0) {
                setNotificationCount(count);
                this.notificationContainer.setVisibility(View.VISIBLE);

                this.notificationContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showNotifications();
                    }
                });

                return;
            }
        }

        this.notificationContainer.setVisibility(View.GONE);
    }

    public void setNotificationCount(int count) {
        this.notificationCountText.setText(String.valueOf(count));
    }

    public void showNotifications() {
        if (currentPage == 26) return;
        this.showFragment(new NotificationsFragment(), "frg_notifications");
        currentPage = 26;
    }

    /**
     * Unlike showStaticPage, this method has no guard, so one static page can be pushed on top of
     * another. Both methods use page id 16 and the same tag.
     */
    public void showStaticPageById(int pageId) {
        StaticPageFragment fragment = new StaticPageFragment();
        fragment.setPageId(pageId);

        this.showFragment(fragment, "frg_static_page");
        currentPage = 16;
    }

    /**
     * While any static page is on top, including one opened by id, a request from a menu item is
     * ignored.
     */
    public void showStaticPage(MenuItem menuItem) {
        if (currentPage == 16) return;
        StaticPageFragment fragment = new StaticPageFragment();
        fragment.setPage(menuItem);

        this.showFragment(fragment, "frg_static_page");
        currentPage = 16;
    }

    public void showArticle() {
        if (currentPage == 46) return;
        this.showFragment(new ArticlePagesFragment(), "frg_article_page");
        currentPage = 46;
    }

    public void showNews() {
        if (currentPage == 47) return;
        this.showFragment(new NewsPagesFragment(), "frg_news_page");
        currentPage = 47;
    }

    public void showTemplate() {
        if (currentPage == 48) return;
        this.showFragment(new TemplatePagesFragment(), "frg_template_page");
        currentPage = 48;
    }

    public void showTickets() {
        if (currentPage == 11) return;
        this.showFragment(new TicketListFragment(), "frg_ticket_list");
        currentPage = 11;
    }

    public void showNewTicket() {
        if (currentPage == 13) return;
        this.showFragment(new TicketCreateFragment(), "frg_ticket_create");
        currentPage = 13;
    }

    public void showTicketDetail(int ticketId) {
        if (currentPage == 12) return;
        TicketDetailFragment fragment = new TicketDetailFragment();
        fragment.setTicketId(ticketId);
        this.showFragment(fragment, "frg_ticket_detail");
        currentPage = 12;
    }

    public void showAskPriceList() {
        if (currentPage == 8) return;
        this.showFragment(new AskPriceListFragment(), "frg_ask_price_list");
        currentPage = 8;
    }

    public void showAskPriceCreate(int categoryId, String categoryTitle) {
        if (currentPage == 10) return;
        this.showFragment(AskPriceCreateFragment.newInstance(categoryId, categoryTitle), "frg_ask_price_create");
        currentPage = 10;
    }

    public void showAskPriceDetail(int askPriceId) {
        if (currentPage == 9) return;
        AskPriceDetailFragment fragment = new AskPriceDetailFragment();
        fragment.setAskPriceId(askPriceId);
        this.showFragment(fragment, "frg_ask_price_detail");
        currentPage = 9;
    }

    /**
     * No guard: each call pushes a new order list, even when one is already on top.
     */
    public void showOrders() {
        this.showFragment(new OrderListFragment(), "frg_order");
        currentPage = 6;
    }

    /**
     * Unguarded, so details of different orders can stack. onBackPressed restores 7 from the tag.
     */
    public void showOrderDetail(int orderId) {
        currentPage = 7;
        OrderDetailFragment fragment = new OrderDetailFragment();
        fragment.setOrderId(orderId);
        this.showFragment(fragment, "frg_order_detail");
    }

    /**
     * Uses a different OrderListFragment class, from the fragment package, hence the qualified
     * name. It has its own page id and tag, separate from showOrders.
     */
    public void showBillOrders() {
        if (currentPage == 37) return;
        currentPage = 37;
        this.showFragment(new com.talsatra.app.talsatra.fragment.OrderListFragment(), "frg_bill_order_list");
    }

    /**
     * The type goes to the fragment's factory. While page 43 is on top, a second call with another
     * type is ignored.
     */
    public void showSendOrders(int type) {
        if (currentPage == 43) return;
        currentPage = 43;
        this.showFragment(SendOrdersFragment.newInstance(type), "frg_send_orders");
    }

    /**
     * Same rule as showSendOrders: while page 40 is on top, a call with a different type is
     * ignored.
     */
    public void showFinancial(int type) {
        if (currentPage == 40) return;
        currentPage = 40;
        this.showFragment(OrdersFragment.newInstance(type), "frg_financial");
    }

    public void showDynamicList(CategoryModel categoryModel) {
        if (currentPage == 38) return;
        currentPage = 38;
        this.showFragment(PriceListFragment.newInstance(categoryModel), "frg_dynamic_list");
    }

    /**
     * Unguarded: opening a product from a product page pushes another one each time. showCart pops
     * one of these entries before it opens the cart.
     */
    public void showProductOrder(int productId) {
        ProductOrderFragment fragment = new ProductOrderFragment();
        fragment.setProductId(productId);

        this.showFragment(fragment, "frg_product_order");
        currentPage = 18;
    }

    /**
     * Uses the ProductOrderFragment from the productorder package, not the imported one. It has
     * its own tag and page 44, and showCart also pops it before opening the cart.
     */
    public void showProductBanner(int productId) {
        if (currentPage == 44) return;
        this.showFragment(com.talsatra.app.talsatra.productorder.ProductOrderFragment.newInstance(productId),
                "frg_product_banner");
        currentPage = 44;
    }

    /**
     * Unguarded, so nested categories stack. Each one is tagged the same way, and onBackPressed
     * maps that tag back to 17.
     */
    public void showProductCategory(int categoryId, String title) {
        ProductCategoryFragment fragment = new ProductCategoryFragment();
        fragment.setCategoryId(categoryId);
        fragment.setTitle(title);
        this.showFragment(fragment, "frg_product_category");
        currentPage = 17;
    }

    /**
     * showSubmitCheck and showSubmitReceipt have no guard, so repeated calls stack the same form.
     */
    public void showSubmitCheck() {
        currentPage = 41;
        this.showFragment(new SubmitCheckFragment(), "frg_submit_check");
    }

    public void showSubmitReceipt() {
        currentPage = 42;
        this.showFragment(new SubmitReceiptFragment(), "frg_submit_receipt");
    }

    /**
     * Unguarded, so cart details for different orders can stack.
     */
    public void showCartDetail(int orderId) {
        this.currentPage = 36;
        CartDetailsFragment fragment = new CartDetailsFragment();
        fragment.setOrderId(orderId);
        this.showFragment(fragment, "frg_cart_detail");
    }

    public void showFinalizeCart() {
        if (currentPage == 32) return;
        this.showFragment(new FinalizeCartFragment(), "frg_finalize_cart");
        currentPage = 32;
    }

    public void showCartHistory() {
        if (currentPage == 35) return;
        this.showFragment(new CartHistoryFragment(), "frg_cart_history");
        currentPage = 35;
    }

    public void showAddresses() {
        if (currentPage == 34) return;
        this.showFragment(new AddressListFragment(), "frg_address_list");
        currentPage = 34;
    }

    public void showNewAddress() {
        if (currentPage == 33) return;
        this.showFragment(new NewAddressFragment(), "frg_new_address");
        currentPage = 33;
    }

    /**
     * Shares page 33 and its tag with showNewAddress. While the new-address form is on top, an
     * edit request is ignored, and the reverse also holds.
     */
    public void showEditAddress(AddressModel address) {
        if (currentPage == 33) return;
        this.showFragment(NewAddressFragment.newInstance(address), "frg_new_address");
        currentPage = 33;
    }

    public void showDynamicCategoryList(int categoryId, String categoryTitle) {
        if (currentPage == 49) return;
        currentPage = 49;
        this.showFragment(DynamicCategoryFragment.newInstance(categoryId, categoryTitle),
                "frg_dynamic_category_list");
    }

    /**
     * After a login the cached home data is dropped, so home loads it again when it shows.
     */
    public void refreshHome() {
        HomeFragment.categories = null;
        HomeFragment.menuItems = null;
        HomeFragment.homeData = null;
        HomeFragment.sliders = null;
    }

    /**
     * There are no tabs: tab 1 is home, so the stack goes back to its root.
     */
    public void selectTab(int tab) {
        if (tab == 1) showMain();
    }

    /**
     * Hides the image chooser panel and the keyboard together.
     */
    public void clearOrderUi() {
        hideImageChooser();
        hideKeyboard();
    }

    public void onSubmitStarted() {
        hideKeyboard();
    }

    /**
     * The status code is not used; only the message is shown.
     */
    public void showError(int statusCode, String message) {
        UiUtils.showMessage(context, message);
    }

    /**
     * Seen attachments change the unread count, so the bell is loaded again.
     */
    public void refreshAttachments() {
        bindNotifications();
    }

    /**
     * The badge was hidden by initCart; the empty cart page is left.
     */
    public void onCartEmpty() {
        popBackStackTimes(1);
    }

    public void hideKeyboard() {
        UiUtils.hideKeyboard(activity);
    }

    /**
     * The title view exists only when bindToolbar found a toolbar, hence the null check.
     */
    public void setPageTitle(String title) {
        if (pageTitleText != null) {
            pageTitleText.setText(title);
        }
    }

    /**
     * Installs the layout's toolbar as the action bar with every built-in part turned off (home
     * icon, title, custom view, up arrow). Only the layout's own menu icon and title text show. If
     * the layout has no toolbar, it stops early and menuButton and pageTitleText stay null.
     */
    public void bindToolbar() {
        toolbar = (Toolbar) findViewById(R.id.activity_main_toolbar);
        if (toolbar == null) return;

        menuButton = (ImageView) findViewById(R.id.activity_main_toolbar_img_menu);

        this.setSupportActionBar(toolbar);

        this.getSupportActionBar().setDisplayShowHomeEnabled(false);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.getSupportActionBar().setDisplayShowCustomEnabled(false);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        menuButton.setOnClickListener(this);
        pageTitleText = (PersianTextView) findViewById(R.id.activity_main_toolbar_txt_page_title);
    }

    /**
     * Picks the drawer logo by the companyId integer resource. 60 and 179 load bundled drawables,
     * 586 loads nothing, and any other id loads the logo path from the stored settings, appended
     * to ApiConstants.FILE_HOST. Missing settings, or a null or empty path, leave the image as it
     * was.
     */
    protected void loadCompanyLogo() {
        if (getResources().getInteger(R.integer.companyId) == 60) {
            // resize with centerInside and onlyScaleDown fits the image inside 1024x768 while
            // keeping its aspect ratio, and never enlarges it. A 2048x1024 logo is scaled by
            // min(0.5, 0.75) = 0.5 to 1024x512, and a 400x300 logo stays as it is.
            Picasso.get().load(R.drawable.logo_jad)
                    .resize(1024, 768)
                    .centerInside()
                    .onlyScaleDown()
                    .into(companyImage);
        } else if (getResources().getInteger(R.integer.companyId) == 179) {
            Picasso.get().load(R.drawable.ic_logo_white)
                    .resize(1024, 768)
                    .centerInside()
                    .onlyScaleDown()
                    .into(companyImage);
        } else if (getResources().getInteger(R.integer.companyId) != 586) {
            AppSettings appSettings = AppSettings.getSettings(context);
            if (appSettings != null) {
                String logoPath = appSettings.logo;
                if (logoPath != null && !logoPath.equalsIgnoreCase("")) {
                    String imagePath = ApiConstants.FILE_HOST + logoPath;
                    Picasso.get().load(imagePath)
                            .resize(1024, 768)
                            .centerInside()
                            .onlyScaleDown()
                            .into(companyImage);
                }
            }
        }
    }

    /**
     * Finds every drawer row, routes their clicks to onClick, fills the version line, then sets
     * visibility by login state and loads the logo. A layout without the drawer skips all of this,
     * leaving these fields null. It runs at start and again from switchCompany, which re-applies
     * the visibility for the current session.
     */
    public void bindDrawerViews() {
        this.drawerLayout = (DrawerLayout) findViewById(R.id.activity_main_drawer);
        if (this.drawerLayout == null) {
            return;
        }

        versionText = (TextView) findViewById(R.id.appVersionTxt);
        loginItem = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_login);
        dashboardItem = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_dashboard);
        basketListItem = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_basket_list);
        orderListItem = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_order_list);
        categoriesItem = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_categories);
        billOrderListItem = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_bill_order_list);
        sendOrdersItem = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_send_orders);
        financialItem = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_financial);
        askPriceItem = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_ask_price);
        messageBoxItem = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_message_box);
        addressItem = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_address);
        creditAccountItem = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_credit_account);
        moneyBagItem = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_money_bag);
        contactUsItem = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_contact_us);
        logoutItem = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_logout);
        changeCompanyItem = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_change_company);
        loginButton = (PersianButton) findViewById(R.id.drawer_btn_drawer_item_header_login);
        registerItem = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_register);
        mainItem = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_main);
        priceListItem = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_price_list);
        feedbackItem = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_feedback);
        chargeItem = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_charge);
        loginLayout = (LinearLayout) findViewById(R.id.drawer_ll_container_login);
        profileLayout = (LinearLayout) findViewById(R.id.drawer_ll_container_profile);
        userNameText = (PersianTextView) findViewById(R.id.drawer_txt_user);
        companyNameText = (PersianTextView) findViewById(R.id.drawer_txt_company);
        companyImage = (ImageView) findViewById(R.id.drawer_img_company);
        cartContainer = (FrameLayout) findViewById(R.id.containerCart);

        this.loginButton.setOnClickListener(this);
        this.loginItem.setOnClickListener(this);
        this.registerItem.setOnClickListener(this);
        this.mainItem.setOnClickListener(this);
        this.dashboardItem.setOnClickListener(this);
        this.billOrderListItem.setOnClickListener(this);
        this.sendOrdersItem.setOnClickListener(this);
        this.financialItem.setOnClickListener(this);
        this.orderListItem.setOnClickListener(this);
        this.basketListItem.setOnClickListener(this);
        this.askPriceItem.setOnClickListener(this);
        this.messageBoxItem.setOnClickListener(this);
        this.creditAccountItem.setOnClickListener(this);
        this.moneyBagItem.setOnClickListener(this);
        this.contactUsItem.setOnClickListener(this);
        this.logoutItem.setOnClickListener(this);
        // The change-company row gets a click listener, and has its visibility changed below, only
        // when the companyId resource is 1. For any other id the row keeps its layout state and
        // taps on it are not handled.
        if (this.getResources().getInteger(R.integer.companyId) == 1) {
            this.changeCompanyItem.setOnClickListener(this);
        }

        this.categoriesItem.setOnClickListener(this);
        this.priceListItem.setOnClickListener(this);
        this.chargeItem.setOnClickListener(this);
        this.feedbackItem.setOnClickListener(this);
        this.addressItem.setOnClickListener(this);

        // Produces "<label> : 2.3.5", with the version written as a fixed literal rather than read
        // from the package.
        this.versionText.setText(String.format("%s : %s", this.getString(R.string.appVersion), "2.3.5"));


        UserSession userSession = UserSession.getSession(this.context);

        // A missing session, or a userId of 0 or less, counts as a guest: account rows and the
        // profile header are hidden, and the login and register rows are shown. Rows named in
        // neither branch, such as categories, price list, contact us and main, keep the visibility
        // they had.
        if (userSession == null || userSession.userId <= 0) {
            profileLayout.setVisibility(View.GONE);
            this.dashboardItem.setVisibility(View.GONE);
            this.orderListItem.setVisibility(View.GONE);
            this.billOrderListItem.setVisibility(View.GONE);
            this.sendOrdersItem.setVisibility(View.GONE);
            this.financialItem.setVisibility(View.GONE);
            this.basketListItem.setVisibility(View.GONE);
            this.messageBoxItem.setVisibility(View.GONE);
            this.creditAccountItem.setVisibility(View.GONE);
            this.moneyBagItem.setVisibility(View.GONE);
            this.logoutItem.setVisibility(View.GONE);
            this.chargeItem.setVisibility(View.GONE);
            this.feedbackItem.setVisibility(View.GONE);
            this.addressItem.setVisibility(View.GONE);
            this.registerItem.setVisibility(View.VISIBLE);
            this.loginItem.setVisibility(View.VISIBLE);
            if (this.getResources().getInteger(R.integer.companyId) == 1) {
                this.changeCompanyItem.setVisibility(View.VISIBLE);
            }

            this.loginLayout.setVisibility(View.VISIBLE);
        } else {
            this.registerItem.setVisibility(View.GONE);
            this.loginItem.setVisibility(View.GONE);
            if (this.getResources().getInteger(R.integer.companyId) == 1) {
                this.changeCompanyItem.setVisibility(View.GONE);
            }
            this.loginLayout.setVisibility(View.GONE);
            this.addressItem.setVisibility(View.VISIBLE);
            this.profileLayout.setVisibility(View.VISIBLE);
            this.billOrderListItem.setVisibility(View.VISIBLE);
            this.sendOrdersItem.setVisibility(View.VISIBLE);
            this.financialItem.setVisibility(View.VISIBLE);
            this.dashboardItem.setVisibility(View.VISIBLE);
            this.orderListItem.setVisibility(View.VISIBLE);
            this.basketListItem.setVisibility(View.VISIBLE);
            this.askPriceItem.setVisibility(View.VISIBLE);
            this.messageBoxItem.setVisibility(View.VISIBLE);
            this.creditAccountItem.setVisibility(View.VISIBLE);
            this.moneyBagItem.setVisibility(View.VISIBLE);
            this.logoutItem.setVisibility(View.VISIBLE);
            this.chargeItem.setVisibility(View.VISIBLE);
            this.feedbackItem.setVisibility(View.VISIBLE);

            // Fills the profile header from the stored settings and the session, then asks the
            // server to refresh the session in the background.
            AppSettings appSettings = AppSettings.getSettings(context);
            this.companyNameText.setText(appSettings.companyName);
            this.userNameText.setText(userSession.username);

            ResultCallback callback = new ResultCallback() {
                @Override
                public void onSuccess(ApiResponse result) {
                    if (result.success) {
                        UserSession userSession = UserSession.getSession(context);
                    }
                }

                @Override
                public void onError(String message) {

                }
            };

            UserSession.refreshSession(context, callback);
        }

        loadCompanyLogo();
    }

    /**
     * Leaves the current company context. When companyId is 1, it clears the stored company (id 0,
     * empty name) and drops the static caches of home and categories. It also hides the bell and
     * cart, resets the loaded flags of tickets, ask-prices and the company session, and hands over
     * to ActivitySearchCompany. For any other id the company stays; only the badges and flags are
     * reset, the drawer is rebuilt for the current session, and the stack returns to home.
     */
    public void switchCompany() {
        if (this.getResources().getInteger(R.integer.companyId) == 1) {
            AppSettings.setCompanyId(0, context);
            AppSettings.setCompanyName("", context);

            HomeFragment.categories = null;
            HomeFragment.menuItems = null;
            HomeFragment.homeData = null;
            HomeFragment.sliders = null;
            CategoryFragment.categories = null;

            this.notificationContainer = findViewById(R.id.activity_main_toolbar_fl_container_notification);
            this.notificationContainer.setVisibility(View.GONE);
            cartContainer.setVisibility(View.GONE);

            Ticket.loaded = false;
            AskPrice.loaded = false;
            CompanySession.loaded = false;

            Intent intent = new Intent(this, ActivitySearchCompany.class);
            startActivity(intent);
            // finish removes this activity, so leaving the search screen does not come back to the
            // previous company's screens.
            finish();
        } else {
            this.notificationContainer = findViewById(R.id.activity_main_toolbar_fl_container_notification);
            this.notificationContainer.setVisibility(View.GONE);
            cartContainer.setVisibility(View.GONE);
            Ticket.loaded = false;
            AskPrice.loaded = false;
            CompanySession.loaded = false;

            bindDrawerViews();
            this.showMain();
        }
    }

    /**
     * The drawer is attached to the right edge, and every check here and in onBackPressed uses
     * Gravity.RIGHT. The keyboard is hidden on every open and close.
     */
    public void toggleDrawer() {
        if (this.drawerLayout == null) {
            return;
        }

        if (this.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            this.drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            this.drawerLayout.openDrawer(Gravity.RIGHT);
        }

        UiUtils.hideKeyboard(activity);
    }

    /**
     * Every screen change goes through here. The fragment replaces whatever the container holds,
     * and the transaction is added to the back stack under the tag, or "custom_tag" when the tag
     * is null. onBackPressed reads that name to restore currentPage, so a new screen also needs
     * its tag mapped there. The tag is also reported to Firebase Analytics as the screen name.
     * commit only schedules the transaction, so the fragment is not yet attached when this method
     * returns.
     */
    public void showFragment(Fragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.activity_main_frg_container, fragment);
        fragmentTransaction.addToBackStack(tag != null ? tag : "custom_tag");
        fragmentTransaction.commit();
        analytics.setCurrentScreen(this, tag, null);
        // Fetches the cart badge again on every navigation; initCart skips this for guests.
        initCart();
    }

    /**
     * Hides the chooser and launches the camera. The callback set by showImageChooser stays in
     * place and is answered in onActivityResult under cameraRequestCode.
     */
    private void onCameraChosen() {
        this.imageChooserLayout.setVisibility(View.GONE);
        this.setCallback(resultCallback);
        this.openCamera();
    }

    /**
     * The camera app writes a full-size photo into a new temp file, which it reaches through a
     * FileProvider content URI with the authority "com.ara.provider". That authority must match a
     * provider configured for the storage directory, or getUriForFile throws an unchecked
     * exception that the IOException handler does not catch. If the file cannot be created, an
     * error toast is shown and no camera opens.
     */
    public void openCamera() {
        try {
            Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // createImageFile also sets photoPath, which onActivityResult reads when the photo
            // comes back.
            Uri photoURI = FileProvider.getUriForFile(this, "com.ara.provider", this.createImageFile());
            pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

            this.startActivityForResult(Intent.createChooser(pictureIntent, this.getString(R.string.choose_image_from_gallery)), cameraRequestCode);

        } catch (IOException e) {
            e.printStackTrace();
            UiUtils.showToast(this, getString(R.string.errorReadImages));
        }
    }

    public void openGallery() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        this.startActivityForResult(Intent.createChooser(intent, this.getString(R.string.choose_image_from_gallery)), galleryRequestCode);
    }

    /**
     * EXTRA_ALLOW_MULTIPLE is added only from API 18 (JELLY_BEAN_MR2); on older devices the same
     * intent picks a single file. Several picks arrive in the result intent's ClipData and a
     * single pick in getData. The callback receives the intent as it is, so it has to check both.
     */
    public void openMultiSelectGallery() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        this.startActivityForResult(Intent.createChooser(intent, this.getString(R.string.choose_image_from_gallery)), galleryRequestCode);
    }

    /**
     * Reads allowMultiple from the last showImageChooser call to choose between the two gallery
     * intents.
     */
    private void onGalleryChosen() {
        this.imageChooserLayout.setVisibility(View.GONE);
        this.setCallback(resultCallback);

        if (this.allowMultiple) {
            this.openMultiSelectGallery();
        } else {
            this.openGallery();
        }
    }

    /**
     * Stores what the later gallery or camera tap needs, then shows the chooser panel; a null
     * title becomes empty text. Calling it again before a result arrives replaces the pending
     * callback and flag.
     */
    public void showImageChooser(boolean allowMultiple, ResultCallback callback, String title) {
        this.resultCallback = callback;
        this.allowMultiple = allowMultiple;
        this.imageChooserTitle.setText(title == null ? "" : title);
        this.imageChooserLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Must run before showImageChooser, hideImageChooser, onCameraChosen, onGalleryChosen or
     * onBackPressed, because they all use these views without a null check. onCreate calls it
     * right after the drawer is bound.
     */
    public void bindImageChooserViews() {
        this.imageChooserLayout = findViewById(R.id.imageChooser);
        this.chooseFromGalleryView = findViewById(R.id.chooseFromGallery);
        this.chooseFromCameraView = findViewById(R.id.chooseFromCamera);
        this.closeChooserView = findViewById(R.id.closeChooser);
        this.imageChooserTitle = findViewById(R.id.imageChooserTitle);

        this.chooseFromCameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCameraChosen();
            }
        });

        this.chooseFromGalleryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGalleryChosen();
            }
        });

        this.closeChooserView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageChooserLayout.setVisibility(View.GONE);
            }
        });
    }

    public void hideImageChooser() {
        this.imageChooserLayout.setVisibility(View.GONE);
    }

    /**
     * Sets the callback that onActivityResult will answer, for callers that start the camera or
     * gallery directly without the chooser panel.
     */
    public void setCallback(ResultCallback callback) {
        this.resultCallback = callback;
    }

    /**
     * Re-encodes the image in file as JPEG into filePath. inSampleSize keeps one pixel in every
     * sampleSize along each axis, so 2 halves both sides: a 4000x3000 photo decodes to 2000x1500.
     * quality runs from 0 to 100. Any exception is sent to Crashlytics and swallowed, so callers
     * go on with whatever the file then holds.
     */
    public void compressImage(File file, int sampleSize, int quality, String filePath) {

        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;

            FileInputStream fileInputStream = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream, null, options);
            fileInputStream.close();

            FileOutputStream outputStream = new FileOutputStream(filePath);
            if (bitmap != null) bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.close();

            // Gives the size of file in whole kilobytes by integer division. 51,200,000 bytes
            // gives 50000, which is not above the limit. When filePath names the same file, as it
            // does from onActivityResult, this is the size just written.
            long fileSize = file.length() / 1024;

            // Still too large: retry with a coarser sample size and lower quality.
            if (fileSize > 50000) {
                // Each retry doubles the sample size and divides quality by four with integer
                // division. Starting from the camera's (2, 70), the retries go (4, 17), (8, 4),
                // (16, 1), then (32, 0) and onward while the file stays too large.
                this.compressImage(file, sampleSize * 2, quality / 4, filePath);
            }

            // The bitmap of this pass is recycled only after any retry has returned; the retry
            // decodes the file again and does not use this bitmap.
            if (bitmap != null) bitmap.recycle();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * The name is "img_" plus the current time in milliseconds. createTempFile adds its own unique
     * digits before ".jpg", so two calls in the same millisecond still get different files. The
     * absolute path is stored in photoPath for onActivityResult. An IOException is thrown when the
     * file cannot be created in the directory ImageReader reports.
     */
    private File createImageFile() throws IOException {
        String imageFileName = "img_" + System.currentTimeMillis();
        ImageReader reader = new ImageReader(this);
        String storageDir = reader.getStorageDir();

        File image = File.createTempFile(imageFileName, ".jpg", new File(storageDir));
        photoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * The loop runs one time fewer than the count getBackStackEntryCount() returns. For a count of 4 it runs 3 times,
     * and for 0 or 1 it does not run.
     */
    public void popToRoot() {
        // popBackStackImmediate finishes each pop before the loop continues. currentPage is not
        // changed here; callers set it.
        int totalFragmentsInTheBackStack = fragmentManager.getBackStackEntryCount();

        if (totalFragmentsInTheBackStack > 0) {
            for (int i = totalFragmentsInTheBackStack; i != 1; i--) {
                fragmentManager.popBackStackImmediate();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == galleryRequestCode) {
                if (this.resultCallback != null && data != null) {
                    ApiResponse result = new ApiResponse();
                    result.success = true;
                    result.data = data;

                    this.resultCallback.onSuccess(result);
                }
            } else if (requestCode == cameraRequestCode) {
                if (this.resultCallback != null) {
                    ApiResponse result = new ApiResponse();
                    result.success = true;

                    File file = new File(this.photoPath);
                    this.compressImage(file, 2, 70, this.photoPath);

                    result.data = Uri.fromFile(file);
                    this.resultCallback.onSuccess(result);
                }
            }
        }
    }

    /**
     * Pops up to times entries with popBackStack, which only queues each pop, so the count checked
     * on later passes does not yet reflect earlier ones. An empty stack instead calls
     * showMain(true), which pushes a fresh home unless the page id is already 1, and stops.
     * currentPage is not changed here; showCart sets it after its pop.
     */
    public void popBackStackTimes(int times) {

        for (int i = 0; i < times; i++) {
            if (fragmentManager != null) {
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    this.showMain(true);
                    return;
                }

                fragmentManager.popBackStack();
            }
        }
    }

    /**
     * Handles back in this order: close an open drawer, finish when no fragments exist, close the
     * image chooser, let a Validatable fragment consume it, and otherwise pop through the
     * superclass. If the stack is empty after the pop, the activity finishes, so backing out of
     * the first screen leaves the app instead of showing an empty container. Otherwise the name of
     * the new top entry is mapped to its page id, so the show-method guards see the right screen.
     */
    @Override
    public void onBackPressed() {
        if (this.drawerLayout != null && this.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            this.toggleDrawer();
            return;
        }

        List<Fragment> fragmentList = fragmentManager.getFragments();
        if (fragmentList.size() == 0) {
            this.finish();
            return;
        }

        // The last fragment in the manager's list is taken as the one on screen. It is read before
        // the chooser check but used only after it.
        Fragment fragment = fragmentList.get(fragmentList.size() - 1);

        if (imageChooserLayout.getVisibility() == View.VISIBLE) {
            this.hideImageChooser();
            return;
        }

        //If the current fragment can handle the button click.
        if (fragment instanceof Validatable) {
            Validatable validatable = (Validatable) fragment;
            // A Validatable fragment that returns true from handleBackPress() consumes the back press, and
            // nothing is popped.
            if (validatable.handleBackPress()) return;
        }

        super.onBackPressed();

        int totalFragments = fragmentManager.getBackStackEntryCount();
        if (totalFragments == 0) {
            this.finish();
            return;
        }

        // Tags missing from this list, such as "custom_tag" or "frg_feedback", leave currentPage
        // unchanged, and a null entry name ends the method here.
        String tag = fragmentManager.getBackStackEntryAt(totalFragments - 1).getName();
        if (tag == null) return;

        if (tag.equals("frg_product_order")) {
            this.currentPage = 18;
        }

        if (tag.equals("frg_article_page")) {
            this.currentPage = 46;
        }

        if (tag.equals("frg_news_page")) {
            this.currentPage = 47;
        }

        if (tag.equals("frg_template_page")) {
            this.currentPage = 48;
        }

        if (tag.equals("frg_product_banner")) {
            this.currentPage = 44;
        }

        if (tag.equals("frg_dashboard")) {
            this.currentPage = 5;
        }

        if (tag.equals("frg_credit")) {
            this.currentPage = 15;
        }

        if (tag.equals("frg_dynamic_list")) {
            this.currentPage = 38;
        }

        if (tag.equals("frg_category_list")) {
            this.currentPage = 22;
        }

        if (tag.equals("frg_send_orders")) {
            this.currentPage = 43;
        }

        if (tag.equals("frg_main")) {
            this.currentPage = 1;
        }

        if (tag.equals("frg_financial")) {
            this.currentPage = 40;
        }

        if (tag.equals("frg_user_cart")) {
            this.currentPage = 31;
        }

        if (tag.equals("frg_cart_history")) {
            this.currentPage = 35;
        }

        if (tag.equals("frg_address_list")) {
            this.currentPage = 34;
        }

        if (tag.equals("frg_product_order_review")) {
            this.currentPage = 20;
        }

        if (tag.equals("frg_bill_order_list")) {
            this.currentPage = 37;
        }

        if (tag.equals("frg_login")) {
            this.currentPage = 4;
        }

        if (tag.equals("frg_forgot_password")) {
            this.currentPage = 28;
        }

        if (tag.equals("frg_price_list")) {
            this.currentPage = 25;
        }

        if (tag.equals("frg_password_recovery")) {
            this.currentPage = 29;
        }

        if (tag.equals("frg_order")) {
            this.currentPage = 6;
        }

        if (tag.equals("frg_finalize_cart")) {
            this.currentPage = 32;
        }

        if (tag.equals("frg_ask_price_list")) {
            this.currentPage = 8;
        }

        if (tag.equals("frg_ticket_list")) {
            this.currentPage = 11;
        }

        if (tag.equals("frg_cart_detail")) {
            this.currentPage = 36;
        }

        if (tag.equals("frg_product_category")) {
            this.currentPage = 17;
        }

        if (tag.equals("frg_static_page")) {
            this.currentPage = 16;
        }

        if (tag.equals("frg_dynamic_category_list")) {
            this.currentPage = 49;
        }

        if (tag.equals("frg_notifications")) {
            this.currentPage = 26;
        }

        if (tag.equals("frg_contact_us")) {
            this.currentPage = 23;
        }

        if (tag.equals("frg_charge")) {
            this.currentPage = 27;
        }

        if (tag.equals("frg_transaction_list")) {
            this.currentPage = 14;
        }

        if (tag.equals("frg_ticket_detail")) {
            this.currentPage = 12;
        }

        if (tag.equals("frg_ticket_create")) {
            this.currentPage = 13;
        }

        if (tag.equals("frg_ask_price_detail")) {
            this.currentPage = 9;
        }

        if (tag.equals("frg_ask_price_create")) {
            this.currentPage = 10;
        }

        if (tag.equals("frg_order_detail")) {
            this.currentPage = 7;
        }

        if (tag.equals("frg_submit_check")) {
            this.currentPage = 41;
        }

        if (tag.equals("frg_submit_receipt")) {
            this.currentPage = 42;
        }

        if (tag.equals("frg_new_address")) {
            this.currentPage = 33;
        }

        if (tag.equals("frg_register")) {
            this.currentPage = 2;
        }

        if (tag.equals("frg_mobile_activation")) {
            this.currentPage = 3;
        }

        if (tag.equals("frg_change_password")) {
            this.currentPage = 30;
        }

        // Feedback (24) has no tag mapping above, so an id still at 24 here means feedback was
        // left for a screen whose tag is unlisted. That id is reset to home's 1: popping feedback
        // back onto a "custom_tag" entry gives 1.
        if (currentPage == 24) {
            this.currentPage = 1;
        }
    }

    /**
     * The menu icon toggles the drawer. Every other view registered with this listener is a drawer
     * row or the header login button, and those are routed by id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.activity_main_toolbar_img_menu) {
            this.toggleDrawer();
        } else {
            this.onDrawerItemClicked(id);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context, activity and fragmentManager point at this instance. They must be set before
        // the binders and showFragment use them.
        this.context = this;
        this.activity = this;
        this.fragmentManager = this.getSupportFragmentManager();

        // Created before any screen is shown, since showFragment reports to it on every push.
        analytics = FirebaseAnalytics.getInstance(this);

        // The font is loaded from the app's assets and set as the typeface of every Toasty toast,
        // together with tinted icons, 14sp text and queued toasts; config.apply() applies this
        // globally.
        Typeface font = Typeface.createFromAsset(getAssets(), "IRANSansMobile.ttf");

        Toasty.Config config = Toasty.Config.getInstance();

        config.tintIcon(true);
        config.setToastTypeface(font);
        config.setTextSize(14);
        config.allowQueue(true);

        config.apply();

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // The layout must be set before the binders look up views. bindImageChooserViews must run
        // before any back press, since onBackPressed reads the chooser panel.
        setContentView(R.layout.activity_main);
        bindToolbar();
        bindDrawerViews();
        bindImageChooserViews();
        bindNotifications();
        initPushe();
        // Home reads the company's settings, so they are fetched and stored before it shows.
        AppSettings.fetchSettings(context, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse result) {
                // Home is pushed on success and on error alike, so a failed settings request still
                // shows home.
                showMain(true);
            }

            @Override
            public void onError(String message) {
                showMain(true);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked. A denial under either code shows the same
        // message, and nothing is requested again.
        if (requestCode == cameraPermissionRequestCode && grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            UiUtils.showMessage(context, this.getString(R.string.alert_please_allow_access));
        }

        if (requestCode == storagePermissionRequestCode && grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            UiUtils.showMessage(context, this.getString(R.string.alert_please_allow_access));
        }
    }

    /**
     * Starts the Pushe push library, switches its notifications on and registers the device's
     * Pushe id with the server. Both callbacks are empty, so the outcome of the registration is
     * not reported.
     */
    public void initPushe() {
        Pushe.initialize(context, false);
        Pushe.setNotificationOn(context);
        String pusheId = Pushe.getPusheId(context);
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse result) {
            }

            @Override
            public void onError(String message) {

            }
        };
        AttachmentApi.registerPushId(pusheId, context, callback);
    }
}
