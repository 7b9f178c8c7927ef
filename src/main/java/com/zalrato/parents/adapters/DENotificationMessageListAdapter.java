/*
 * Feeds a list view with the messages of one notification thread and picks one of five row layouts
 * from the sender and the MIME type. Messages are held by id. Placeholder messages with ids
 * Integer.MIN_VALUE and Integer.MAX_VALUE stand for loading rows. addPreviousLoading and
 * addNextLoading add them, and setNotificationMessages, updateNotification and both add methods
 * remove them first. getView binds the text, timestamp, attachment and the sender's name and
 * avatar. It starts background image downloads only while an image's service status is UNKNOWN,
 * and setNotificationImageStatus stores a fetched image by message id and redraws.
 */
package com.zalrato.parents.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.common.views.DEAudioPlayer;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DENotification;
import com.zalrato.parents.models.DENotificationContact;
import com.zalrato.parents.models.DENotificationMessage;
import com.zalrato.parents.models.DENotificationMessageContacts;
import com.zalrato.parents.models.DENotificationMessages;

public class DENotificationMessageListAdapter extends BaseAdapter {

    /**
     * Row kinds returned by getItemViewType; the values 0 to 4 must stay below getViewTypeCount,
     * which returns 5.
     */
    private final int VIEW_TYPE_OUTBOX_TEXT    = 0;
    private final int VIEW_TYPE_OUTBOX_IMAGE   = 1;
    private final int VIEW_TYPE_INBOX_TEXT     = 2;
    private final int VIEW_TYPE_INBOX_IMAGE    = 3;
    private final int VIEW_TYPE_PROGRESS       = 4;

    private Context                          context;
    private DENotificationMessages           notificationMessages;
    /**
     * Sender lookup for rows: holds my own contact plus the destination contacts, and
     * updateNotification adds to both.
     */
    private DENotificationMessageContacts    notificationContacts;

    public DENotificationMessageListAdapter(Context context) {
        this.notificationMessages = new DENotificationMessages();
        this.context              = context;
        notificationContacts      = new DENotificationMessageContacts(context);
    }

    @Override
    public int getCount() {
        return notificationMessages.getMessageList().size();
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end returns null instead of throwing, and getItemViewType
        // turns that null into -1.
        if (position >= getCount())
            return null;

        return notificationMessages.getMessageList().valueAt(position);
    }

    @Override
    public long getItemId(int position) {
        if (position >= getCount())
            return 0;

        DENotificationMessage notificationMessage = notificationMessages.getMessageList().valueAt(position);

        // The message id is the row id, which matches hasStableIds returning true.
        return notificationMessage.getIdMessage();
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getItemViewType(int position) {

        DENotificationMessage notificationMessage = (DENotificationMessage) getItem(position);

        if (notificationMessage == null)
            return -1;

        // These are the sentinel ids used by addPreviousLoading (MIN_VALUE) and addNextLoading
        // (MAX_VALUE), so the row is a spinner and not a real message.
        if (notificationMessage.getIdMessage().equals(Integer.MIN_VALUE) ||
            notificationMessage.getIdMessage().equals(Integer.MAX_VALUE)) {
            return VIEW_TYPE_PROGRESS;
        }
        else {
            if (notificationMessage.isFromMe()) {
                // Only an exact "text/plain" counts as text; every other MIME type, including
                // audio, PDF and video, gets the image layout, which getView then adapts.
                if (notificationMessage.getMimeType().equals("text/plain")) {
                    return VIEW_TYPE_OUTBOX_TEXT;
                } else {
                    return VIEW_TYPE_OUTBOX_IMAGE;
                }
            }
            else {
                if (notificationMessage.getMimeType().equals("text/plain")) {
                    return VIEW_TYPE_INBOX_TEXT;
                } else {
                    return VIEW_TYPE_INBOX_IMAGE;
                }
            }
        }
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Draws a cached bitmap at once, in rounded form. If the image was never requested (status
     * UNKNOWN) and a thumbnail URL exists, it marks the image EXCECUTING before starting the
     * download, so later binds of the same contact do not start a second request.
     */
    private void contactToImageView(DENotificationContact contact, ImageView imgView) {
        if (imgView == null)
            return;

        if (contact != null) {
            DEImage contactImage = contact.getImage();

            if (contactImage != null) {

                if (contactImage.hasBitmap())
                    imgView.setImageBitmap(contactImage.getRoundedShapeBitmapImage());

                if (contactImage.getServiceStatus() == DEServiceStatus.UNKNOWN) {
                    if (!contact.getThumbnailURL().isEmpty()) {
                        contactImage.setServiceStatus(DEServiceStatus.EXCECUTING);

                        // The caller takes an Activity, so the image view's own context is cast to
                        // one; the contact rides along as the tag.
                        DEServiceCallerURLImageGet caller = new DEServiceCallerURLImageGet((Activity) imgView.getContext(), contactImage, contact.getThumbnailURL());
                        caller.setTag(contact);
                        caller.doExecute();
                    }
                }
            }

        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View v;

        DENotificationMessage notificationMessage;

        // A new row is inflated for its view type. A type that matches no case, such as -1 for a
        // position past the end, returns no view.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            int viewType;
            viewType = getItemViewType(position);

            switch (viewType) {
                case VIEW_TYPE_OUTBOX_TEXT:   v = inflater.inflate(R.layout.row_notification_message_outbox_text, parent, false);  break;
                case VIEW_TYPE_OUTBOX_IMAGE:  v = inflater.inflate(R.layout.row_notification_message_outbox_image, parent, false); break;
                case VIEW_TYPE_INBOX_TEXT:    v = inflater.inflate(R.layout.row_notification_message_inbox_text, parent, false);   break;
                case VIEW_TYPE_INBOX_IMAGE:   v = inflater.inflate(R.layout.row_notification_message_inbox_image, parent, false);  break;
                case VIEW_TYPE_PROGRESS:      v = inflater.inflate(R.layout.row_notification_progress, parent, false);              break;
                default:
                    return null;
            }

        }
        else {

            // A recycled row still carries the message it last showed. That message's view link is
            // cleared so it no longer points at a row that now shows another message.
            Object tag = convertView.getTag();

            if (tag instanceof DENotificationMessage) {
                notificationMessage = (DENotificationMessage) tag;
                notificationMessage.setView(null);
            }

            v = convertView;
        }

        // Loading rows need no binding. A real message is set as the row's tag and linked back to
        // the row, so either can be found from the other.
        if (getItemViewType(position) != VIEW_TYPE_PROGRESS) {
            notificationMessage = (DENotificationMessage) getItem(position);

            v.setTag(notificationMessage);
            notificationMessage.setView(v);

            if (notificationMessage == null)
                return null;

            TextView name          = v.findViewById(R.id.textViewName);
            TextView timeStamp     = v.findViewById(R.id.textViewWhen);
            ImageView imgContact   = v.findViewById(R.id.imageViewContact);
            TextView originalFileName   = v.findViewById(R.id.textOriginalFileName);

            // Builds "date time" from the message's date format and its full time string, joined
            // by one space.
            String datetime = "".concat(notificationMessage.getDate().getDateFormat()).concat(" ").concat(notificationMessage.getTime().getStringFormatFull());

            timeStamp.setText(datetime);

            if (originalFileName != null) {
                originalFileName.setText(notificationMessage.getOriginalFileName());
            }

            if (getItemViewType(position) == VIEW_TYPE_OUTBOX_TEXT || getItemViewType(position) == VIEW_TYPE_INBOX_TEXT) {
                TextView message = v.findViewById(R.id.textViewMessage);
                message.setText(notificationMessage.getMessage());
                // Turns web URLs in the message text into clickable links.
                Linkify.addLinks(message, Linkify.WEB_URLS);
            }
            else if (getItemViewType(position) == VIEW_TYPE_OUTBOX_IMAGE || getItemViewType(position) == VIEW_TYPE_INBOX_IMAGE) {

                ProgressBar progressBar = v.findViewById(R.id.progressBar);
                ImageView   imageView   = v.findViewById(R.id.imageViewMessage);

                DEAudioPlayer audioPlayer = v.findViewById(R.id.audioPlayer);

                //Hide the audio player first
                audioPlayer.setVisibility(View.GONE);

                String mimeType = notificationMessage.getMimeType();

                // These types can show a picture: JPEG, MP4 and PDF. Of the three, only PDF keeps
                // its original file name visible.
                if (mimeType.equals("image/jpeg") || mimeType.equals("video/mp4") || mimeType.equals("application/pdf")) {

                    if (originalFileName != null) {
                        if (mimeType.equals("application/pdf")) {
                            originalFileName.setVisibility(View.VISIBLE);
                        }
                        else {
                            originalFileName.setVisibility(View.GONE);
                        }
                    }

                    DEImage notificationImage = notificationMessage.getImage();

                    if (notificationImage != null) {
                        // The bitmap is shown only if it exists and no download is running;
                        // otherwise the spinner stays up.
                        if (notificationImage.hasBitmap() && (notificationImage.getServiceStatus() != DEServiceStatus.EXCECUTING)) {
                            progressBar.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageBitmap(notificationMessage.getImage().getBitmapImage());
                        } else {

                            progressBar.setVisibility(View.VISIBLE);
                            imageView.setVisibility(View.GONE);

                            // A JPEG with a media URL fetches the full image and is flagged as no
                            // thumbnail. Any other case with a thumbnail URL fetches the
                            // thumbnail, flagged true. Both requests are tagged with the message.
                            if (notificationImage.getServiceStatus() == DEServiceStatus.UNKNOWN &&
                                !notificationMessage.getMediaURL().isEmpty() &&
                                mimeType.contains("image")
                            ) {

                                DEServiceCallerURLImageGet caller = new DEServiceCallerURLImageGet((Activity) context, notificationImage, notificationMessage.getMediaURL());
                                notificationImage.setIsThumbnail(false);
                                caller.setTag(notificationMessage);
                                caller.doExecute();

                            }
                            else if (notificationImage.getServiceStatus() == DEServiceStatus.UNKNOWN &&
                                     !notificationMessage.getThumbnailURL().isEmpty()) {

                                DEServiceCallerURLImageGet caller = new DEServiceCallerURLImageGet((Activity) context, notificationImage, notificationMessage.getThumbnailURL());
                                notificationImage.setIsThumbnail(true);
                                caller.setTag(notificationMessage);
                                caller.doExecute();

                            }

                            else {

                                // When neither download starts, a PDF falls back to the attachment
                                // icon, while JPEG and MP4 keep the spinner.
                                if (mimeType.equals("application/pdf")) {

                                    imageView.setImageResource(R.drawable.ic_attachment);
                                    imageView.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);

                                }

                            }

                        }
                    }
                }

                else if (mimeType.contains("audio")) {

                    // Audio hides the picture and the spinner and shows the audio player instead.
                    progressBar.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                    audioPlayer.setVisibility(View.VISIBLE);
                    originalFileName.setVisibility(View.GONE);
                }

                else {

                    // Any other MIME type shows a generic attachment icon together with its file
                    // name.
                    progressBar.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);

                    if (originalFileName != null)
                        originalFileName.setVisibility(View.VISIBLE);

                    imageView.setImageResource(R.drawable.ic_attachment);
                }
            }

            // Received messages show the sender looked up by id and whether the sender is a
            // responsible. A contact that cannot be found clears the name and puts back the empty
            // avatar in the recycled row.
            if (getItemViewType(position) != VIEW_TYPE_OUTBOX_TEXT && getItemViewType(position) != VIEW_TYPE_OUTBOX_IMAGE) {

                // The sender is looked up by the sender id together with the flag telling whether
                // the sender is a responsible.
                DENotificationContact contact = notificationContacts.getDestinationContact(notificationMessage.getFromID(), notificationMessage.isFromResponsible());

                if (contact != null) {

                    // The display name is the contact name, then the separator string resource,
                    // then the role.
                    String contactName = String.format("%s%s%s", contact.getName(), context.getString(R.string.parent_name_separator), contact.getRole());
                    name.setText(contactName);

                    // The unread marker is set in both branches, so a recycled row never keeps a
                    // marker from the message it showed before.
                    ImageView imageViewNew = v.findViewById(R.id.imageViewNew);
                    if (imageViewNew != null)
                        imageViewNew.setVisibility(notificationMessage.isRead() ? View.GONE : View.VISIBLE);

                    contactToImageView(contact, imgContact);
                }
                else {
                    name.setText("");
                    if (imgContact != null)
                        imgContact.setImageResource(R.drawable.img_person_none);

                    ImageView imageViewNew = v.findViewById(R.id.imageViewNew);
                    if (imageViewNew != null)
                        imageViewNew.setVisibility(notificationMessage.isRead() ? View.GONE : View.VISIBLE);
                }
            }
            else {

                // Outgoing rows always show my own contact's name and avatar.
                name.setText(notificationContacts.getMyContact().getName());
                contactToImageView(notificationContacts.getMyContact(), imgContact);

            }
        }

        return v;
    }

    public final DENotificationMessageContacts getNotificationContacts() {
        return this.notificationContacts;
    }

    public final void setNotificationContacts(DENotificationMessageContacts notificationContacts) {
        this.notificationContacts = notificationContacts;
    }

    /**
     * Replaces all messages. Loading rows are removed from the old list first, and the new list is
     * shown as given.
     */
    public void setNotificationMessages(DENotificationMessages notificationMessages) {
        removeLoading(false);
        this.notificationMessages = notificationMessages;
        notifyDataSetChanged();
    }

    /**
     * Merges into the current data instead of replacing it: first my contact, then professionals,
     * then responsibles, then messages. Loading rows are removed before the merge.
     */
    public void updateNotification(DENotification notification) {
        removeLoading(false);

        notificationContacts.addMyContact(notification.getContacts().getMyContact());
        notificationContacts.addDestinationContacts(notification.getContacts().getDestinationContactProfessionals());
        notificationContacts.addDestinationContacts(notification.getContacts().getDestinationContactResponsibles());
        notificationMessages.addMessageList(notification.getMessages().getMessageList());

        notifyDataSetChanged();
    }

    /**
     * Removing both loading rows before appending keeps at most one spinner in the list at any
     * time.
     */
    public void addPreviousLoading() {
        removeLoading(false);
        DENotificationMessage notificationMessage = new DENotificationMessage(Integer.MIN_VALUE);
        notificationMessages.getMessageList().append(notificationMessage.getIdMessage(), notificationMessage);
        notifyDataSetChanged();
    }

    public void addNextLoading() {
        removeLoading(false);
        DENotificationMessage notificationMessage = new DENotificationMessage(Integer.MAX_VALUE);
        notificationMessages.getMessageList().append(notificationMessage.getIdMessage(), notificationMessage);
        notifyDataSetChanged();
    }

    public void removeLoading() {
        removeLoading(true);
    }

    /**
     * Deletes both sentinel keys. With refresh set to false, the caller makes its own
     * notifyDataSetChanged call after further changes.
     */
    private void removeLoading(Boolean refresh) {
        notificationMessages.getMessageList().delete(Integer.MIN_VALUE);
        notificationMessages.getMessageList().delete(Integer.MAX_VALUE);
        if (refresh)
            notifyDataSetChanged();
    }

    /**
     * Stores a fetched image on the message with that id and redraws; an id not in the list is
     * ignored.
     */
    public void setNotificationImageStatus(Integer idMessage, DEImage image) {
        DENotificationMessage notificationMessage = notificationMessages.getMessageList().get(idMessage);
        if (notificationMessage != null) {
            notificationMessage.setImage(image);
            notifyDataSetChanged();
        }
    }

    public final DENotificationMessages getNotificationMessages() {
        return notificationMessages;
    }

}
