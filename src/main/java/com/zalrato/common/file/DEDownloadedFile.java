package com.zalrato.common.file;

import com.zalrato.common.services.DEServiceResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pairs a local download target with the service response that came back for it.
 */
public class DEDownloadedFile {
    private File file;
    private DEServiceResponse serviceResponse;

    public DEDownloadedFile(File file) {
        this.file = file;
    }

    public final DEServiceResponse getServiceResponse() {
        return this.serviceResponse;
    }

    public final void setServiceResponse(DEServiceResponse serviceResponse) {
        this.serviceResponse = serviceResponse;
    }

    /**
     * Overwrites the file with the bytes. If write throws, the stream is left open.
     */
    public void setContents(byte[] contents) throws IOException {
        FileOutputStream outputStream = new FileOutputStream(file);
        outputStream.write(contents);
        outputStream.flush();
        outputStream.close();
    }

    public File getFile() {
        return file;
    }
}
