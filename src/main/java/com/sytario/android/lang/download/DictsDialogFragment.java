/*
 * Shows a dictionary lookup for one word in a dialog without a title. The word given to
 * newInstance comes back from the arguments in onCreate. onCreateView inflates the layout and
 * calls initViews, which fills the input box, loads the word's dictionary page into the WebView
 * and attaches the key and submit listeners. lookUpWord is package-visible, so those listeners can
 * start a new lookup once the views exist.
 */
package com.sytario.android.lang.download;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;

import com.sytario.android.lang.ebbc.utils.LogUtils;
import com.sytario.android.lang.ebbc.utils.ResultListener;

public class DictsDialogFragment extends DialogFragment {
    private static final String TAG = LogUtils.tagFor(DictsDialogFragment.class);
    private static final String ARG_WORD = "arg_downloaded";
    private static final String ARG_FAVORED = "arg_favored";
    /**
     * Word read from the arguments. When it is null or empty, the dialog opens blank and no page
     * is loaded.
     */
    private String dictWord;
    private boolean favored;
    private ResultListener listener;
    private Context context;


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public DictsDialogFragment() {
    }

    /**
     * The word is stored under ARG_WORD and read back in onCreate together with the favored
     * flag.
     */
    public static DictsDialogFragment newInstance(String word, boolean favored) {
        DictsDialogFragment fragment = new DictsDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_WORD, word);
        args.putBoolean(ARG_FAVORED, favored);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set in initViews. Until then lookUpWord loads nothing.
     */
    private WebView webView;

    private void initViews(View view) {
        wordInput = (EditText) view.findViewById(R.id.txt_words);
        ImageView ivSubmit = (ImageView) view.findViewById(R.id.iv_submit);
        webView = (WebView) view.findViewById(R.id.webView);
        // Clearing before appending replaces whatever the box held, so it shows only the passed
        // word.
        if ((dictWord != null) && (!dictWord.isEmpty())) {
            wordInput.getText().clear();
            wordInput.getText().append(dictWord);
            lookUpWord(dictWord);
        }
        wordInput.setOnKeyListener(new SearchKeyListener(this));
        ivSubmit.setOnClickListener(new SearchClickListener(this));
    }

    void lookUpWord(String word) {
        // The word is lowercased and appended to the path unchanged, so "Hello" loads the page for
        // "hello".
        String url = "http://dicts.mipmem.com/en_en/" + word.toLowerCase();
        LogUtils.debug(TAG, url);
        if (webView != null) {
            webView.loadUrl(url);
            // Returning false keeps followed links inside this WebView instead of handing them to
            // another app.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }
            });

        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    EditText wordInput;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ResultListener. Attaching to any other host fails at once with a
        // RuntimeException.
        if (context instanceof ResultListener) {
            listener = (ResultListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ResultListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            dictWord = getArguments().getString(ARG_WORD);
            favored = getArguments().getBoolean(ARG_FAVORED);

        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialog_dicts, container);

        // The title has to be dropped before the dialog's content is set, which is why this runs
        // here and not later.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        initViews(view);

        return view;
    }
}
