/*
 * Builds an about screen whose rows hand off to other apps or to a dialog: back pops the fragment
 * back stack, share sends a plain-text store link, more-apps and rate open store pages, and
 * privacy shows a web page in a dialog. onCreateView inflates the layout, looks up each view and
 * wires a listener that calls the matching public handler, which is also tagged with @OnClick. The
 * share, privacy and rate paths and both package checks use the Context saved in onAttach, so they
 * assume the fragment is still attached.
 */
package com.renbetec.internetspeedmeter.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.renbetec.internetspeedmeter.R;
import com.renbetec.internetspeedmeter.helper.s_SecurePreferences;
import com.renbetec.internetspeedmeter.utils.dg_NetworkUtil;

import java.util.List;

public class c_AboutFragment extends Fragment {

    /**
     * Held from onAttach onward and read by the share, privacy and rate handlers and by both
     * package lookups.
     */
    private Context context;

    ImageView img_back;

    @BindView(R.id.txtVersion)
    TextView txtVersion;

    @BindView(R.id.liner_share)
    LinearLayout liner_share;
    @BindView(R.id.liner_more_app)
    LinearLayout liner_more_app;
    @BindView(R.id.liner_rate)
    LinearLayout liner_rate;
    @BindView(R.id.liner_pp)
    LinearLayout liner_pp;
    @BindView(R.id.liner_ads)
    LinearLayout liner_ads;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        // The listeners below are set on these references, so each id must exist in fragment_about
        // or setOnClickListener throws.
        img_back = view.findViewById(R.id.img_back);
        liner_share = view.findViewById(R.id.liner_share);
        liner_more_app = view.findViewById(R.id.liner_more_app);
        liner_rate = view.findViewById(R.id.liner_rate);
        liner_pp = view.findViewById(R.id.liner_pp);
        txtVersion = view.findViewById(R.id.txtVersion);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnBackClick();
            }
        });
        liner_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnShareClick();
            }
        });
        liner_more_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnMoreAppClick();
            }
        });
        liner_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnRateClick();
            }
        });
        liner_pp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnPrivcyClick();
            }
        });
        dg_NetworkUtil.getConnectivityStatusString(getActivity()).equals("no_connection");
        txtVersion.setText("1.20 Version");
        return view;
    }

    @OnClick(R.id.img_back)
    public void OnBackClick() {
        // getFragmentManager() returns null once the fragment is detached, so the guard keeps a
        // late click from throwing.
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    @OnClick(R.id.liner_share)
    public void OnShareClick() {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The text is sharing_message, a space, app_name, a blank line and the store link; a
        // package com.example.app ends the text with details?id=com.example.app.
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.sharing_message) + " " + getResources().getString(R.string.app_name) + "\n\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName());
        shareIntent.setType("text/plain");
        // startActivity throws ActivityNotFoundException when nothing accepts a text/plain
        // ACTION_SEND, so a toast is shown instead.
        if (isAvailable(shareIntent)) {
            startActivity(shareIntent);
        } else {
            Toast.makeText(context, "There is no app available for this task", Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.liner_pp)
    public void OnPrivcyClick() {
        // The dialog loads its page over the network, so it opens only when the helper reports a
        // connection.
        if (s_SecurePreferences.isOnline(context)) {
            privacyPolicy(context);
        } else {
            Toast.makeText(context, "Check Internet Connection try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static and handed its Context, so it needs no fragment instance; back and outside touches
     * cannot dismiss it, leaving Agree as the only exit.
     */
    public static void privacyPolicy(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Privacy Policy");
        builder.setCancelable(false);

        final WebView wv = new WebView(context);
        wv.loadUrl("https://policy.example/privacy");
        // Both overrides load the tapped URL into this same WebView so links stay inside the
        // dialog; older platform levels call the String form, newer ones the request form.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return false;
            }
        });
        builder.setView(wv);
        builder.setPositiveButton("Agree", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    @OnClick(R.id.liner_more_app)
    public void OnMoreAppClick() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Dev+Studio")));
    }

    @OnClick(R.id.liner_rate)
    public void OnRateClick() {
        // Uses the alternate store's page when appIsAvialble finds its package installed,
        // otherwise the Play Store page; both end in this app's package name.
        String url = appIsAvialble() ? "http://apps.samsung.com/appquery/appDetail.as?appId=" + context.getPackageName() : "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed; the
     * exception is logged and turned into false.
     */
    private boolean appIsAvialble() {
        try {
            context.getPackageManager().getPackageInfo("com.sec.android.app.samsungapps", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the ones an implicit
     * startActivity can reach; an empty result gives false.
     */
    private boolean isAvailable(Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
}
