/*
 * Orders files for a ReportSender: lower suffix priority comes first, and the sender's own
 * compareFiles breaks ties.
 */
package com.appsee;

import java.io.File;
import java.util.Comparator;

class FileNameComparator implements Comparator<File> {
    final ReportSender sender;

    FileNameComparator(final ReportSender sender) {
        this.sender = sender;
    }

    @Override
    public int compare(File file1, File file2) {
        final String extension1 = StringUtils.getSuffix(file1.getName(), false);
        final String extension2 = StringUtils.getSuffix(file2.getName(), false);
        final int priority1 = sender.getFilePriority(extension1);
        final int priority2 = sender.getFilePriority(extension2);
        // Comparing rather than subtracting the priorities avoids int overflow.
        if (priority1 < priority2) {
            return -1;
        }
        if (priority1 > priority2) {
            return 1;
        }
        return sender.compareFiles(file1, file2);
    }
}
