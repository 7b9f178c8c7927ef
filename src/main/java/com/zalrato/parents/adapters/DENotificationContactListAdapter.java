/*
 * Lists notification contacts with an unread badge, a title, an optional subtitle and a round
 * picture. When a row is drawn, a contact's thumbnail download is started once through the
 * contact's DEImage. Until a bitmap exists, a placeholder is used. The context must be an
 * Activity, because it is cast for the image service and for resource decoding.
 */
package com.zalrato.parents.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DENotificationContact;
import com.zalrato.parents.models.DENotificationContacts;

public class DENotificationContactListAdapter extends BaseAdapter {


    private Context context = null;
    private DENotificationContacts notificationContacts = null;
    /**
     * Public flag passed to getListSubTitle, so the subtitle can differ when a student is logged
     * in.
     */
    public boolean isStudentLogin = false;

    public DENotificationContactListAdapter(Context _context) {
        super();
        context = _context;
        notificationContacts = new DENotificationContacts(context);
    }

    @Override
    public int getCount() {
        return notificationContacts.getContactList().size();
    }

    @Override
    public Object getItem(int position) {
        return notificationContacts.getContactList().get(position);
    }

    /**
     * Row ids are list positions, so they are not stable and hasStableIds returns false.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_notification_contact, parent, false);
        }

        DENotificationContact notificationContact = (DENotificationContact) getItem(position);

        TextView textViewNewNotification = (TextView) convertView.findViewById(R.id.textViewUnreadNotifications);

        // A count of 0 hides the badge. A count above 9 shows the notification_unread_max string.
        // Counts from 1 to 9 show as digits; for example, 12 unread shows the max string and 3
        // shows "3".
        if (notificationContact.getUnreadNotifications().equals(0)) {
            textViewNewNotification.setVisibility(TextView.GONE);
        } else {
            textViewNewNotification.setVisibility(TextView.VISIBLE);
            if (notificationContact.getUnreadNotifications() > 9) {
                textViewNewNotification.setText(context.getString(R.string.notification_unread_max));
            } else {
                textViewNewNotification.setText(Integer.toString(notificationContact.getUnreadNotifications()));
            }
        }

        TextView textViewName = (TextView) convertView.findViewById(R.id.textViewName);
        textViewName.setText(notificationContact.getListMainTitle());

        TextView textViewSubTitle = (TextView) convertView.findViewById(R.id.textViewSubTitle);
        textViewSubTitle.setText(notificationContact.getListSubTitle(isStudentLogin));
        // The subtitle is hidden when its text is empty.
        textViewSubTitle.setVisibility(textViewSubTitle.getText().length() <= 0 ? View.GONE : View.VISIBLE);

        ImageView imageViewContact = (ImageView) convertView.findViewById(R.id.imageViewContact);

        DEImage image = notificationContact.getImage();

        // The cast fails unless the adapter was built with an Activity context.
        Activity activity = (Activity) context;

        // Only an image whose status is UNKNOWN and that has a non-empty thumbnail URL starts a
        // download. The status is set to EXCECUTING before doExecute, so later redraws of the row
        // do not start a second request.
        if (image.getServiceStatus() == DEServiceStatus.UNKNOWN) {
            if (!notificationContact.getThumbnailURL().isEmpty()) {
                DEServiceCallerURLImageGet serviceImageGet = new DEServiceCallerURLImageGet(activity, image, notificationContact.getThumbnailURL());
                image.setServiceStatus(DEServiceStatus.EXCECUTING);
                serviceImageGet.doExecute();
            }
        }

        // Until a downloaded bitmap exists, a placeholder is used: the channel icon, or the avatar
        // of the contact's gender.
        if (!image.hasBitmap()) {
            if (notificationContact.isChannel()) {
                image.setBitmapImage(
                        BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_external_channel_black));
            } else {
                if (notificationContact.getGender().equals(DENotificationContact.Gender.Male)) {
                    image.setBitmapImage(
                            BitmapFactory.decodeResource(activity.getResources(), R.drawable.avatar_menino));
                } else {
                    image.setBitmapImage(
                            BitmapFactory.decodeResource(activity.getResources(), R.drawable.avatar_menina));
                }
            }
            // A contact without a download in progress is marked COMPLETED after getting its
            // placeholder. This stops the download check from running again, while a running
            // download keeps its EXCECUTING status.
            if (image.getServiceStatus() != DEServiceStatus.EXCECUTING) {
                image.setServiceStatus(DEServiceStatus.COMPLETED);
            }
        }

        // The stored bitmap, either downloaded or placeholder, is drawn through the image's
        // rounded-shape version.
        if (image.hasBitmap()) {
            imageViewContact.setImageBitmap(image.getRoundedShapeBitmapImage());
        }

        return convertView;
    }

    public final DENotificationContacts getNotificationContacts() {
        return notificationContacts;
    }

    /**
     * Replaces the contact collection and triggers a redraw. Images already attached to the old
     * contacts are not carried over.
     */
    public final void setNotificationContacts(DENotificationContacts _notificationContacts) {
        notificationContacts = _notificationContacts;
        notifyDataSetChanged();
    }
}
