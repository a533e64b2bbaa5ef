/*
 * Shows a small untitled dialog with a download row and a favorite row, whose labels and icons
 * follow two flags passed to newInstance. The flags travel in the fragment arguments, are read
 * back in onCreate, and drive bindViews once the view is inflated. Each row's click listener reads
 * the same flags and uses the host listener to report the user's choice. onAttach requires the
 * host activity to implement ResultListener.
 */
package com.sytario.android.lang.download;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytario.android.lang.ebbc.utils.ResultListener;

public class DownloadFavorDialog extends DialogFragment {
    /**
     * Set in onCreate from the arguments; stays false when no arguments were set.
     */
    boolean downloaded;
    boolean favored;
    ResultListener listener;

    /**
     * Picks each row's text and icon from the flags and wires both rows to their listeners. For
     * example, downloaded true shows Delete with the red icon, and favored false shows Add
     * Favorite with the white icon.
     */
    private void bindViews(View view) {
        TextView tvDownload = (TextView) view.findViewById(R.id.tv_download);
        TextView tvFavor = (TextView) view.findViewById(R.id.tv_favor);
        ImageView ivDownload = (ImageView) view.findViewById(R.id.iv_download);
        ImageView ivFavor = (ImageView) view.findViewById(R.id.iv_favor);
        View downloadLayout = view.findViewById(R.id.layout_download);
        View favorLayout = view.findViewById(R.id.layout_favor);
        if (downloaded) {
            tvDownload.setText("Delete");
            ivDownload.setImageResource(R.drawable.ic_downloaded_red);
        } else {
            tvDownload.setText("Download");
            ivDownload.setImageResource(R.drawable.ic_download_white);
        }
        if (favored) {
            tvFavor.setText("Remove Favorite");
            ivFavor.setImageResource(R.drawable.ic_favor_red);
        } else {
            tvFavor.setText("Add Favorite");
            ivFavor.setImageResource(R.drawable.ic_favor_white);
        }
        downloadLayout.setOnClickListener(new DownloadClickListener(this));
        favorLayout.setOnClickListener(new FavorClickListener(this));
    }

    /**
     * Storing the flags in arguments rather than fields lets them survive when the system
     * re-creates the fragment.
     */
    public static DownloadFavorDialog newInstance(boolean downloaded, boolean favored) {
        DownloadFavorDialog fragment = new DownloadFavorDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("arg_downloaded", downloaded);
        bundle.putBoolean("arg_favored", favored);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ResultListener) {
            this.listener = (ResultListener) context;
            return;
        } else {
            throw new RuntimeException(context.toString() + " must implement ResultListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.downloaded = getArguments().getBoolean("arg_downloaded");
            this.favored = getArguments().getBoolean("arg_favored");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_download_favor, container);
        // Drops the dialog's title bar; requestFeature must run before the window's content is
        // set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        bindViews(view);
        return view;
    }
}
