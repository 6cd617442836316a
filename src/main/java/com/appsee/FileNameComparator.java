package com.appsee;

import java.io.File;
import java.util.Comparator;

class FileNameComparator implements Comparator<File> {
    final ReportSender sorter;

    FileNameComparator(final ReportSender sorter) {
        this.sorter = sorter;
    }

    @Override
    public int compare(File file1, File file2) {
        final String prefix1 = StringUtils.getSuffix(file1.getName(), false);
        final String prefix2 = StringUtils.getSuffix(file2.getName(), false);
        final int priority1 = ReportSender.getFilePriority(sorter, prefix1);
        final int priority2 = ReportSender.getFilePriority(sorter, prefix2);
        if (priority1 < priority2) {
            return -1;
        }
        if (priority1 > priority2) {
            return 1;
        }
        return ReportSender.compareFiles(sorter, file1, file2);
    }
}
