/*
 * Holds the author of a feed post, read from and written to the post's own JSON under
 * author-prefixed keys. loadFromPost works out the avatar media id and, when it is positive, tries
 * a cached copy on SD. putImageInView downloads the thumbnail once, shows the rounded avatar after
 * the download completes, and otherwise shows a default avatar chosen from role, principal flag
 * and gender.
 */
package com.zalrato.parents.models;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.parents.R;

import org.json.JSONObject;

public class DEPostAuthor {
	public int getIdAuthor() {
		return idAuthor;
	}

	public int getIdMediaContent() {
		return idMediaContent;
	}

	int idAuthor;
	String name;
	String role;
	String type;
	/**
	 * Boxed value that stays null until loadFromPost; the default-avatar path unboxes it for the
	 * professional role, so it must be loaded by then.
	 */
	Boolean isPrincipal;
	int idMediaContent;
	/**
	 * Created up front so putImageInView can check its status even when no media id exists.
	 */
	DEImage image =  new DEImage();
	String gender;
	String thumbnailURL;
	
	public void setIdAuthor(int idAuthor) {
		this.idAuthor = idAuthor;
	}

	public void setIdMediaContent(int idMediaContent) {
		this.idMediaContent = idMediaContent;
	}

	public DEImage getImage() {
		return image;
	}
	
	
	public String getGender() {
		return gender;
	}
	
	public void setGender(String value) {
		gender = value;
	}
	
	public void setImage(DEImage image) {
		this.image = image;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getRole() {
		return role;
	}
	
	public void setRole(String role) {
		this.role = role;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String value) {
		this.type = value;
	}
	
	public void loadFromPost(JSONObject json) throws Exception {
		JSONSafe safe = new JSONSafe(json);
		
		idAuthor = safe.getInt("idAuthor");
		name = safe.getString("authorName");
		role = safe.getString("authorRole");
		gender = safe.getString("authorGender");
		type = safe.getString("authorType");
		isPrincipal = safe.getBoolean("authorIsPrincipal");
		idMediaContent = safe.getInt("authorAvatarIdMediaContent");
		
		// When the avatar id is 0, the id under "authorIdMediaBytes" is used if that key exists;
		// otherwise it stays 0.
		if (idMediaContent == 0) { 
			if (safe.has("authorIdMediaBytes"))
				idMediaContent = safe.getInt("authorIdMediaBytes");
		}
		
		thumbnailURL = safe.getString("authorThumbnailURL");
		
		// Only a positive id gets an SD lookup; ids of 0 or below keep the image empty and lead to
		// the default avatar.
		if (idMediaContent > 0) {
			image.setPrefix("postAuthor");
			image.setIdMedia(idMediaContent);
			image.loadFromSD(120);
		}
		
	}
	
	public void saveToPost(JSONObject json) throws Exception {
		json.put("idAuthor", idAuthor);
		json.put("authorName", name);
		json.put("authorRole", role);
		json.put("authorGender", gender);
		json.put("authorType", type);
		json.put("authorIsPrincipal", isPrincipal);
		// Saves whichever id loadFromPost settled on under the main key, so a post loaded again
		// from this JSON does not need the fallback key.
		json.put("authorAvatarIdMediaContent", idMediaContent);
		json.put("authorThumbnailURL", thumbnailURL);
		
	}
	
	public void putImageInView(ImageView imageView) {
		// Downloads only once: a positive id, a status still UNKNOWN and a non-empty thumbnail URL
		// are all required, and the status becomes EXCECUTING before the call. thumbnailURL must
		// be non-null when the first two conditions hold.
		if (idMediaContent > 0 && image.getServiceStatus() == DEServiceStatus.UNKNOWN && !thumbnailURL.isEmpty()) {
			DEServiceCallerURLImageGet caller = new DEServiceCallerURLImageGet((Activity) imageView.getContext(), image, thumbnailURL );
			
			caller.setTag(this);
			image.setServiceStatus(DEServiceStatus.EXCECUTING);
			caller.doExecute();
		}
		
		if (image.getServiceStatus() == DEServiceStatus.COMPLETED) {
			imageView.setImageBitmap(image.getRoundedShapeBitmapImage());
		}
		else {
			// fall back to a default avatar chosen by role and gender
			DEImage author = null;
			
			// role and gender must be non-null here. A gender of "M" picks the male drawable and
			// any other value picks the female one. The principal flag only matters for the
			// professional role.
			if (role.equals("Profissional")) {
				if (isPrincipal)
					author = new DEImage(BitmapFactory.decodeResource(imageView.getContext().getResources(),gender.equals("M") ? R.drawable.avatar_diretor : R.drawable.avatar_diretora));
				else
					author = new DEImage(BitmapFactory.decodeResource(imageView.getContext().getResources(),gender.equals("M") ? R.drawable.avatar_professor : R.drawable.avatar_professora));
			}
			else if (role.equals("Respons\u00e1vel")) {
				author = new DEImage(BitmapFactory.decodeResource(imageView.getContext().getResources(),gender.equals("M") ? R.drawable.avatar_pai : R.drawable.avatar_mae));
			}
			else {
				author = new DEImage(BitmapFactory.decodeResource(imageView.getContext().getResources(),gender.equals("M") ? R.drawable.avatar_menino : R.drawable.avatar_menina));
			}
			
			
			if (author != null) {
				imageView.setImageBitmap(author.getRoundedShapeBitmapImage());
			}
		}
	}
}
