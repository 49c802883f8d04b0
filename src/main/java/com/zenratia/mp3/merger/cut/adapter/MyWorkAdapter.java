/*
 * Binds a list of files to RecyclerView rows whose root view is a single TextView showing the file
 * name. The list is held by reference, so a caller that removes a file from it must notify the
 * adapter.
 */
package com.zenratia.mp3.merger.cut.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenratia.mp3.merger.cut.R;

import java.io.File;
import java.util.ArrayList;

/**
 * One row per created file, showing its name.
 */
public class MyWorkAdapter extends RecyclerView.Adapter<MyWorkAdapter.ViewHolder> {

    Context context;
    ArrayList<File> array_songs;

    public MyWorkAdapter(Context context, ArrayList<File> array_songs) {
        this.context = context;
        this.array_songs = array_songs;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast needs row_my_work's root to be a TextView; any other root throws
        // ClassCastException here.
        return new ViewHolder((TextView) LayoutInflater.from(context).inflate(R.layout.row_my_work, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.txt_song_name.setText(array_songs.get(position).getName());
    }

    @Override
    public int getItemCount() {
        // The count is read live from the shared list, so a file removed from it shrinks the count
        // at once.
        return array_songs.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_song_name;

        ViewHolder(TextView itemView) {
            super(itemView);
            txt_song_name = itemView;
        }
    }
}
