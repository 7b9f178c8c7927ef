/*
 * Header view that shows one student's picture and name, inflating its layout in onFinishInflate
 * and binding the image component and the name button. setStudent starts a thumbnail download when
 * the image has not been requested and a URL exists. Until a bitmap is present it puts in a boy or
 * girl avatar.
 */
package com.zalrato.parents.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.common.views.DEImageComponentNEW;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DEStudent;

public class DEStudentSelectionComponent extends LinearLayout {

	private DEImageComponentNEW imageComponent;
	private Button buttonName;
	
	public DEStudentSelectionComponent( Context context, AttributeSet attrs ) {
		super( context, attrs );
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		try {
			final Context context = getContext();
			if ( context != null ) {
				final LayoutInflater inflater = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				if ( null != inflater ) {
					inflater.inflate( R.layout.view_student_selection_header, this );
					doInitControls();
				}
			}
		} catch ( Exception e ) {
			// Failures are reported through DEBug and not rethrown, so problems during inflation
			// do not reach the caller of onFinishInflate.
			new DEBug( getClass().getSimpleName(), "onFinishInflate", e ).doReportBug();
		}
	}
	
	/**
	 * Inicializa os controles do componente.
	 */
	private void doInitControls() throws Exception {
		imageComponent = ( DEImageComponentNEW ) findViewById( R.id.imageStudent );
		buttonName = ( Button ) findViewById( R.id.buttonName );
	}
	
	public final void setStudent( DEStudent student ) throws Exception {
		if ( student != null ) {
			DEImage image = student.getImage();
			// The cast requires this view to be hosted by a DEDiaryViewList, which is passed to
			// the image service as its context.
			final DEDiaryViewList context = (DEDiaryViewList) getContext();
			// Only the UNKNOWN status triggers a download, and marking it EXCECUTING at once keeps
			// later calls from starting a second request for the same image.
			if ( image.getServiceStatus() == DEServiceStatus.UNKNOWN && !student.getThumbnailURL().isEmpty() ) {
				final DEServiceCallerURLImageGet serviceStudentImageGet = new DEServiceCallerURLImageGet( context, image, student.getThumbnailURL() );
				image.setServiceStatus( DEServiceStatus.EXCECUTING );
				serviceStudentImageGet.doExecute();
			}
			if ( !image.hasBitmap() ) {
				Bitmap bitmap;
				if ( student.isMale() ) {
					bitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.avatar_menino );
				} else {
					bitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.avatar_menina );
				}
				image.setBitmapImage( bitmap );
				// A placeholder set during a running download leaves EXCECUTING in place;
				// otherwise COMPLETED is set, so with an empty URL setStudent does not request the
				// image again.
				if ( image.getServiceStatus() != DEServiceStatus.EXCECUTING ) {
					image.setServiceStatus( DEServiceStatus.COMPLETED );
				}
			}
			imageComponent.setImage( image );
			buttonName.setText( student.getName() );
		}
	}
	
	public final DEImageComponentNEW getImageComponent() {
		return imageComponent;
	}

	public final Button getButtonName() {
		return buttonName;
	}

}
