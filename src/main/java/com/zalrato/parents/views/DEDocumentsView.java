/*
 * Lists the documents fetched by a loader on each resume and opens whichever one is tapped
 * according to its mime type. An anonymous adapter over the documents field renders the rows. On a
 * click it records the view through a service call, then opens links in a chooser and plain text
 * in a text screen. Other types open from a local download file in a PDF or image viewer,
 * downloading the file first when it is absent. onServiceFinish swaps in the loader's list and
 * notifies the adapter; the start and cancel callbacks do nothing.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceCallerFileGet;
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.views.DETextView;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DEDocumentRecordView;
import com.zalrato.parents.controlers.DEDocumentsLoader;
import com.zalrato.parents.models.DEDocument;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Screen that shows the list of documents
 */
public class DEDocumentsView extends Activity implements DEServiceFragment.ServiceCallback
{
    // ********************************************************************

    ArrayList<DEDocument> documents = new ArrayList<DEDocument>();
    /**
     * Reads the documents field on every call, so replacing that field and calling
     * notifyDataSetChanged is enough to show a new list.
     */
    BaseAdapter documentsAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return documents.size();
        }

        @Override
        public Object getItem(int i) {
            return documents.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id, so ids follow list order rather than the
            // documents themselves.
            return i;
        }

        /**
         * Open a file as a PDF in an external app
         * @param ctx Context used to start the viewer
         * @param fileToOpen The PDF file that is going to be opened
         */
        private void openPDF(Context ctx, File fileToOpen)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            try {
                // Shares the file through a FileProvider whose authority is the package name, and
                // grants the viewer read access to that content URI.
                Uri uri = FileProvider.getUriForFile(ctx, ctx.getPackageName(), fileToOpen);
                intent.setDataAndType(uri, "application/pdf");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ctx.startActivity(intent);
            } catch (Exception err) {
                // If the provider attempt throws, a raw file URI is offered through a chooser; an
                // error there is reported and shown as an unexpected-error dialog.
                try {
                    Uri uri = Uri.fromFile(fileToOpen);
                    intent.setDataAndType(uri, "application/pdf");
                    ctx.startActivity(Intent.createChooser(intent, ctx.getString(R.string.open_pdf)));
                } catch (Exception err2) {
                    new DEBug(DEDocumentsView.class.getSimpleName(), "openPDF", err2).doReportBug();
                    DEWindowHelper.showDialogUnexpectedError(DEDocumentsView.this, err2);
                }
            }
        }


        /**
         * Open a document of "text/plain" type
         * @param document document to display
         */
        private void openText(DEDocument document)
        {
            // The entire text travels in the intent extra "textContent".
            Intent showDocument = new Intent(getApplicationContext(), DETextDocumentView.class);
            showDocument.putExtra("textContent", document.getDocumentText());
            DEDocumentsView.this.startActivity(showDocument);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            Context ctx = viewGroup.getContext();

            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                // Inflates only when no recycled row is passed in; recycled rows are refilled in
                // place.
                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null)
                    convertView = inflater.inflate(R.layout.row_document, viewGroup, false);
            }

            if (convertView != null) {
                // Get the references of the views
                DEDocument document = (DEDocument) getItem(position);
                DETextView documentTitle = (DETextView) convertView.findViewById(R.id.document_title);
                View vHighlight = convertView.findViewById(R.id.highlight);
                // Pull data out of the item into the template view
                documentTitle.setText(document.getTitle());
                // The highlight marks unread documents and is hidden once a document is read.
                vHighlight.setVisibility(document.isRead()?View.GONE:View.VISIBLE);
                // The tag carries the document to the click listener, so a recycled row opens the
                // document it currently shows.
                convertView.setTag(document);
            }
            // A new listener is attached on every bind and replaces the one set before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DEDocument document = (DEDocument) view.getTag();

                    // The view is recorded through a service call that starts before the document
                    // opens and is not waited for.
                    new DEDocumentRecordView((Activity) view.getContext(), document).doExecute();

                    // Open according the document mime type
                    switch (document.getMimeType())
                    {
                        case "html/link" :
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(document.getDocumentLink()));
                            DEDocumentsView.this.startActivity(Intent.createChooser(intent, getResources().getString(R.string.open_link)));
                            break;
                        case "text/plain" :
                            openText(document);
                            break;

                        default:
                            String filename = document.getFileName();
                            String url = document.getDocumentURL();
                            // The target file is derived from the file name and mime type; whether
                            // it already exists decides between opening it and downloading it.
                            File destinationFile = DEFileManager.doCreateDownloadFile(view.getContext(), filename, document.getMimeType());
                            String mimeType = document.getMimeType();

                            if (destinationFile.exists())
                            {
                                // Any mime type containing "pdf" goes to the PDF viewer; every
                                // other type reaching this branch is shown as an image.
                                if (mimeType.contains("pdf"))
                                    openPDF(view.getContext(), destinationFile);
                                else {
                                    DEImage image = new DEImage();
                                    image.loadImageIfExists(destinationFile, 2000);
                                    image.showInImageViewer((Activity) view.getContext(), "com.zalrato.parents.unificado");
                                }

                            } else {

                                // The toast covers the wait; the file opens from onServiceFinished
                                // once the download completes.
                                Toast.makeText(view.getContext(),R.string.msg_downloading_file, Toast.LENGTH_SHORT).show();

                                new DEServiceCallerFileGet((Activity) view.getContext(), url, destinationFile) {
                                    @Override
                                    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject oResult) throws Exception
                                    {
                                        // A failed download wrote no file, so there is nothing to open.
                                        if (serviceResponse == null || !serviceResponse.isResponseOk())
                                            return;
                                        // A PDF opens from the file the download reports, while an
                                        // image is read again from destinationFile.
                                        if (mimeType.contains("pdf"))
                                            openPDF(activity, getDownloadedFile().getFile());
                                        else {

                                            DEImage image = new DEImage();
                                            image.loadImageIfExists(destinationFile, 2000);
                                            image.showInImageViewer(activity, "com.zalrato.parents.unificado");
                                        }
                                    }

                                    @Override
                                    public JSONObject getInputServiceParameter() throws Exception {
                                        // The download request carries no input parameters.
                                        return null;
                                    }
                                }.doExecute();
                            }

                    }
                }
            });

            // Return the completed view to render on screen
            return convertView;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {

                case android.R.id.home: {
                    // Up navigation finishes the screen with RESULT_CANCELED.
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                }

            }
        } catch (Exception err) {

            new DEBug(this.getClass().getSimpleName(), "onOptionsItemSelected", err).doReportBug();

            DEWindowHelper.showDialogUnexpectedError(this, err);

        }

        // Returns true for every item, whether or not it was handled above.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_documents);
        initList();
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the list, including read marks, is fetched again after
        // returning from an opened document.
        new DEDocumentsLoader(this).doExecute();
    }

    private void initList()
    {
        ListView documentsList = (ListView) findViewById(R.id.documents_list);
        documentsList.setAdapter(documentsAdapter);
    }

    @Override
    public void onServiceStart(DEServiceCaller serviceCaller) {

    }

    @Override
    public void onServiceFinish(DEServiceCaller serviceCaller)
    {
        if (serviceCaller instanceof DEDocumentsLoader)
        {
            DEDocumentsLoader loader = (DEDocumentsLoader)serviceCaller;
            // The list the loader returns replaces the current one outright.
            documents = loader.getDocuments();
            documentsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onServiceCancel(DEServiceCaller serviceCaller) {

    }
}
