/*
 * Binds a list of DEAlbum items to album rows, each showing a cover image, a progress spinner and
 * a video badge. getView inflates or recycles a row, tags it with the album it now shows and lets
 * the album fill the cover view. The album's image service status then decides whether the cover
 * or the spinner is visible. setAlbumList and addAlbumList change the backing list and refresh the
 * bound views.
 */
package com.zalrato.parents.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DEAlbum;

import java.util.ArrayList;

public class DEAlbumListAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Backing list read by getCount, getItem and getView; setAlbumList replaces it.
	 */
	private ArrayList<DEAlbum> albumList;

	public DEAlbumListAdapter(Context _context) {
		this.context = _context;
		this.albumList = new ArrayList<DEAlbum>();		
	}
		
	@Override
	public int getCount() {
        return albumList.size();
    }	
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
    @Override
    public Object getItem(int position) {
        return albumList.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {        
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_album, parent,false);
        } else {       	
            // A recycled row still tagged with a different album has that album's cover cleared
            // and its status reset to UNKNOWN before the row is rebound, so the old album will
            // load its image again when shown.
            if ( convertView.getTag() != null && convertView.getTag() != this.getItem(position)) {
            	DEAlbum anAlbum = ((DEAlbum) convertView.getTag());
            	anAlbum.getImage().clearImage();
            	anAlbum.getImage().setServiceStatus(DEServiceStatus.UNKNOWN);
            }
        }
        
        // Tagging the row with its album is what lets a later recycle of this row detect that it
        // moved to a different album.
        DEAlbum album = (DEAlbum) this.getItem(position);
        convertView.setTag(album);
        
        ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.album_progress);        
        ImageView imageView = (ImageView) convertView.findViewById(R.id.album_image_cover);
        
        // The album fills the cover before its status is read, so the visibility choices below use
        // the status as it stands after this call.
        album.putInImageView(imageView);

        DEServiceStatus status = album.getImage().getServiceStatus();
        
        if ( status == DEServiceStatus.COMPLETED )
        	imageView.setVisibility(View.VISIBLE);
        else
        	imageView.setVisibility(View.GONE);
                
        // The spinner stays visible while the cover is not yet COMPLETED or while the album is
        // downloading a video; both must be finished to hide it.
        if ( status == DEServiceStatus.COMPLETED && !album.isDownloadingVideo() )
    		progressBar.setVisibility(View.GONE);
        else
    		progressBar.setVisibility(View.VISIBLE);
        
        ImageView icGallery = (ImageView) convertView.findViewById(R.id.video_ball);
        
        // Any MIME type containing "video", such as "video/mp4", shows the badge.
        if ( album.getMimeType().contains("video") )
        	icGallery.setVisibility(View.VISIBLE);
        else
        	icGallery.setVisibility(View.GONE);

        return convertView;
    }
	
	public final ArrayList<DEAlbum> getAlbumList() {
		return albumList;
	}

	public final void setAlbumList(ArrayList<DEAlbum> albumList) {
		// The given list becomes the backing list itself rather than being copied into the old
		// one.
		this.albumList = albumList;
		this.notifyDataSetChanged();
	}
	
	public final void addAlbumList(DEAlbum anAlbum) {
		this.albumList.add(anAlbum);
		this.notifyDataSetChanged();
	}		
	
}
