/*
 * Pairs a target file with the service response from the download that filled it. setContents
 * replaces the whole file with the given bytes.
 */
package com.zalrato.common.file;

import com.zalrato.common.services.DEServiceResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DEDownloadedFile {
    private File file;
    private DEServiceResponse serviceResponse;

    public DEDownloadedFile(File file) {
        this.file = file;
    }

    public final DEServiceResponse getServiceResponse() {
        // Null until setServiceResponse is called, since the constructor sets only the file.
        return this.serviceResponse;
    }

    public final void setServiceResponse(DEServiceResponse serviceResponse) {
        this.serviceResponse = serviceResponse;
    }

    /**
     * Overwrites the file with the bytes. The stream is closed even if write throws.
     */
    public void setContents(byte[] contents) throws IOException {
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(contents);
            outputStream.flush();
        }
    }

    public File getFile() {
        return file;
    }
}
