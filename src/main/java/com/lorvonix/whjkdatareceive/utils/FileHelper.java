/*
 * Writes measurement results to files under a root directory from Constants, with one subdirectory
 * per data kind and one folder per site name below it. Resistivity and reinforcement-cage data go
 * to Excel workbooks through jxl. The three static-probe series go to comma-separated UTF-8 text
 * files that share one subdirectory. Each write first resolves its directory through
 * ensureDirectory, then checks with checkInside that the target stays under its base, so a name
 * that resolves upward with .. fails with IOException. The Excel writers rethrow any failure
 * unchecked through sneakyThrow, while the text writers declare IOException.
 */
package com.lorvonix.whjkdatareceive.utils;

import com.lorvonix.whjkdatareceive.constant.Constants;
import com.lorvonix.whjkdatareceive.domain.reinforcement_cage.ReinforcementCageData;
import com.lorvonix.whjkdatareceive.domain.reinforcement_cage.ReinforcementCageParam;
import com.lorvonix.whjkdatareceive.domain.resistivity.ResistivityBean;
import com.lorvonix.whjkdatareceive.domain.resistivity.ResistivityParam;
import com.lorvonix.whjkdatareceive.domain.staticTouch.CrossBoard;
import com.lorvonix.whjkdatareceive.domain.staticTouch.DoubleBridge;
import com.lorvonix.whjkdatareceive.domain.staticTouch.SingleBridge;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.Charsets;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Comparator;
import java.util.List;

public final class FileHelper {
    private static final String TAG;
    public static final Companion Companion;

    static {
        // Used as the Android log tag when a replaced sheet is reported.
        TAG = "FileHelper";
        Companion = new Companion(null);
    }

    public FileHelper() {
    }

    public static final String getTag() {
        return FileHelper.TAG;
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Companion
    ///////////////////////////////////////////////////////////////////////////
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private final File getResistivityDir(final String siteName) {
            return ensureDirectory(siteName, Constants.getResistivityName());
        }

        private final File getReinforcementDir(final String siteName) {
            return ensureDirectory(siteName, Constants.getRebarName());
        }

        /**
         * Single-bridge, double-bridge and cross-board data all use the static-probe subdirectory,
         * so for one site and pile number the three text writers target the same file path.
         */
        private final File getSingleBridgeDir(final String siteName) {
            return ensureDirectory(siteName, Constants.getStaticProbeName());
        }

        private final File getDoubleBridgeDir(final String siteName) {
            return ensureDirectory(siteName, Constants.getStaticProbeName());
        }

        private final File getCrossBoardDir(final String siteName) {
            return ensureDirectory(siteName, Constants.getStaticProbeName());
        }

        /**
         * Builds root/subDir/dirName with the Constants separator, rejects a dirName that resolves
         * outside root/subDir, and then creates any missing directories. The mkdirs result is
         * ignored, so if creation fails the error only appears when a file is later created there.
         */
        private final File ensureDirectory(final String dirName,
                                           final String subDir) {
            final String rootPath = (Constants.getRootDir() + Constants.getSeparator());
            final File resDirPath = new File((rootPath + subDir + Constants.getSeparator() + dirName));
            try {
                // The IOException is rethrown unchecked, so callers need no throws clause but
                // still receive an IOException.
                checkInside(new File(rootPath + subDir), resDirPath);
            } catch (final IOException ex) {
                throw sneakyThrow(ex);
            }
            if (!resDirPath.exists()) {
                resDirPath.mkdirs();
            }
            return resDirPath;
        }

        /**
         * Keeps one workbook per project, named after the project, with one sheet per well number.
         * Writing a well that already has a sheet replaces that sheet, while other wells' sheets
         * are carried over.
         */
        public final void writeResistivityExcel(final ResistivityParam param,
                                                final List<ResistivityBean> data) {
            try {
                final File resDir = this.getResistivityDir(param.getProjectName());
                final File resFile = new File(resDir, (param.getProjectName() + Constants.getXlsSuffix()));
                checkInside(resDir, resFile);
                // An empty or unreadable file makes getWorkbook throw; the exception is only
                // printed and existingWorkbook stays null, so a fresh workbook is created over the
                // file.
                if (!resFile.exists()) {
                    resFile.createNewFile();
                }

                Workbook existingWorkbook = null;
                try {
                    existingWorkbook = Workbook.getWorkbook(resFile);
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }

                final WritableWorkbook workBook;
                if (existingWorkbook != null) {
                    // Passing the opened workbook copies its sheets into a writable workbook over
                    // the same file, which keeps the other wells' sheets.
                    workBook = Workbook.createWorkbook(resFile, existingWorkbook);
                } else {
                    workBook = Workbook.createWorkbook(resFile);
                }
                // If no workbook was produced, the method returns without writing anything.
                if (workBook == null) {
                    return;
                }
                // Replace an existing sheet for the same well
                WritableSheet existingSheet = workBook.getSheet(param.getWellNum());
                // The sheet's position is looked up in the sheet array, logged, and then used for
                // removal, so the new sheet below can reuse the well number as its name.
                if (existingSheet != null) {
                    final Logger.Companion logger = Logger.Companion;
                    final String tag = FileHelper.getTag();
                    final WritableSheet[] workBookSheets = workBook.getSheets();
                    logger.log(tag, ("移除sheet, " + ArraysKt.indexOf(workBookSheets, existingSheet)));
                    final WritableSheet[] arr = workBook.getSheets();
                    workBook.removeSheet(ArraysKt.indexOf(arr, existingSheet));
                }
                // The new sheet is appended after all remaining sheets.
                final WritableSheet newSheet = workBook.createSheet(param.getWellNum(), workBook.getNumberOfSheets());
                // If the sheet could not be created, the workbook is closed without write being
                // called.
                if (newSheet == null) {
                    workBook.close();
                    return;
                }
                // Header rows 0 to 9 hold label/value pairs in columns 0 and 1, while the data
                // table uses columns 2 and 3 starting at row 0.
                this.writeCellPair(newSheet, 0, "测试日期", DateUtils.Companion.formatDate(param.getTestTime()), 0);
                this.writeCellPair(newSheet, 1, "工地名称", param.getProjectName(), 0);
                this.writeCellPair(newSheet, 2, "测试点号", param.getWellNum(), 0);
                final FloatFormatter.Companion formatter = FloatFormatter.Companion;
                this.writeCellPair(newSheet, 3, "装置间距", formatter.formatFourDecimals(param.getElectDist()), 0);
                this.writeCellPair(newSheet, 4, "装置系数", formatter.formatFourDecimals(param.getDeviceK()), 0);
                this.writeCellPair(newSheet, 5, "测试间距", formatter.formatTwoDecimals(param.getSampDist()), 0);
                this.writeCellPair(newSheet, 6, "开始深度", formatter.formatTwoDecimals(param.getSampDist()), 0);
                // Direction 1 keeps the given order; any other value sorts the caller's list in
                // place, deepest first, and lists of zero or one element are left unsorted.
                if (param.getMeasDirec() == 1) {
                    this.writeCellPair(newSheet, 7, "测试方向", "从上往下", 0);
                } else {
                    this.writeCellPair(newSheet, 7, "测试方向", "从下往上", 0);
                    if (data.size() > 1) {
                        CollectionsKt.sortWith(data, new DescendingDepthComparator());
                    }
                }
                this.writeCellPair(newSheet, 8, "仪器编号", param.getMachineId(), 0);
                final String testTypeName;
                // Test type 0 selects the first arrangement label, and any other byte value
                // selects the second.
                if (param.getTestType() == (byte) 0) {
                    testTypeName = "地面四极";
                } else {
                    testTypeName = "测井四极";
                }
                this.writeCellPair(newSheet, 9, "布极方式", testTypeName, 0);
                // Column headers occupy row 0 of columns 2 and 3, so the data rows start at row 1.
                this.writeCellPair(newSheet, 0, "深度", "电阻率", 2);

                // index counts the rows written so far, so the first bean lands on row 1 and the
                // third on row 3.
                int index = 0;
                for (ResistivityBean value : data) {
                    int writeIndex = (index + 1);
                    this.writeCellPair(newSheet, writeIndex,
                            formatter.formatTwoDecimals(value.getDeep()),
                            formatter.formatTwoDecimals(value.getResistivity()),
                            2);
                    index = writeIndex;
                }

                // close runs even if write throws, which releases the workbook and its file.
                try {
                    workBook.write();
                } finally {
                    workBook.close();
                }
            } catch (Throwable thrown) {
                // Any failure, including jxl WriteException and IOException, propagates as the
                // original exception without being declared.
                throw sneakyThrow(thrown);
            }
        }

        /**
         * Writes a fresh single-sheet workbook for each stake inside the project folder, replacing
         * any earlier file for that stake. The sheet name joins the project and stake names with a
         * hyphen.
         */
        public final void writeReinforcementCageExcel(final ReinforcementCageParam param,
                                                      final List<ReinforcementCageData> datas) {
            try {
                final File resDir = this.getReinforcementDir(param.getProjectName());
                final File resFile = new File(resDir, (param.getStakeName() + Constants.getXlsExt()));
                checkInside(resDir, resFile);
                // Deleting and recreating the file means no earlier content is read or kept.
                if (resFile.exists()) {
                    resFile.delete();
                }
                resFile.createNewFile();
                final WritableWorkbook workBook = Workbook.createWorkbook(resFile);
                final WritableSheet sheet = workBook.createSheet((param.getProjectName() + "-" + param.getStakeName()), 0);
                // Rows 0 to 5 hold label/value pairs in columns 0 and 1, with numeric values
                // formatted to two decimals.
                sheet.addCell(new Label(0, 0, "工地名称"));
                sheet.addCell(new Label(1, 0, param.getProjectName()));
                sheet.addCell(new Label(0, 1, "桩号"));
                sheet.addCell(new Label(1, 1, param.getStakeName()));
                sheet.addCell(new Label(0, 2, "日期"));
                sheet.addCell(new Label(1, 2, param.getDateStr()));
                sheet.addCell(new Label(0, 3, "桩深"));
                final FloatFormatter.Companion formatter = FloatFormatter.Companion;
                sheet.addCell(new Label(1, 3, formatter.formatTwoDecimals(param.getStakeDepth())));
                sheet.addCell(new Label(0, 4, "采样间距"));
                sheet.addCell(new Label(1, 4, formatter.formatTwoDecimals(param.getSampleDistance())));
                sheet.addCell(new Label(0, 5, "钢筋笼长度"));
                sheet.addCell(new Label(1, 5, formatter.formatTwoDecimals(param.getReinforcementCageLength())));

                // Data rows start below the six header rows
                int groupNum = 0;
                // The row is the zero-based position plus 6, so the first reading goes to row 6
                // and the fourth to row 9; magnetic induction is written through String.valueOf
                // without any decimal formatting.
                for (ReinforcementCageData data : datas) {
                    int writeIndex = groupNum++;
                    writeIndex += 6;
                    sheet.addCell(new Label(0, writeIndex, formatter.formatTwoDecimals(data.getDeep())));
                    final String label = String.valueOf(data.getMagneticInduction());
                    sheet.addCell(new Label(1, writeIndex, label));
                }

                // jxl puts cell data into the file only on write, so write must come before close.
                workBook.write();
                workBook.close();
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        /**
         * Rewrites pileNum plus the text extension in the site's static-probe folder, one line per
         * reading: depth to one decimal, a comma, then the value to two decimals, such as
         * 1.5,12.34. An empty list leaves an empty file.
         */
        public final void writeSingleBridgeFile(final List<SingleBridge> singleBridges,
                                                final String constructSiteName,
                                                final String pileNum) throws IOException {
            final File writeDir = this.getSingleBridgeDir(constructSiteName);
            final File writeFile = new File(writeDir, (pileNum + Constants.getTxtExt()));
            checkInside(writeDir, writeFile);
            if (writeFile.exists()) {
                writeFile.delete();
            }
            writeFile.createNewFile();
            final Charset charset = Charsets.UTF_8;
            // Closing the BufferedWriter in finally also closes the wrapped writer and file
            // stream.
            final FileOutputStream stream = new FileOutputStream(writeFile);
            final OutputStreamWriter outputWriter = new OutputStreamWriter(stream, charset);
            final BufferedWriter writer = new BufferedWriter(outputWriter, 8192);
            try {
                for (SingleBridge singleBridge : singleBridges) {
                    final FloatFormatter.Companion formatter = FloatFormatter.Companion;
                    final StringBuilder builder = new StringBuilder();
                    builder.append(formatter.formatOneDecimal(singleBridge.getDeep()));
                    builder.append(",");
                    builder.append(formatter.formatTwoDecimals(singleBridge.getPs()));
                    final String line = builder.toString();
                    writer.write(line);
                    writer.newLine();
                    // Flushing after every line keeps the readings already written on disk if a
                    // later one fails.
                    writer.flush();
                }
            } finally {
                writer.close();
            }
        }

        /**
         * Uses the same file path and line format as the single-bridge writer, but each line has
         * three fields: depth to one decimal, then qc and fs to two decimals each.
         */
        public final void writeDoubleBridgeFile(final List<DoubleBridge> doubleBridges,
                                                final String constructSiteName,
                                                final String pileNum) throws IOException {
            final File writeDir = this.getDoubleBridgeDir(constructSiteName);
            final File writeFile = new File(writeDir, (pileNum + Constants.getTxtExt()));
            checkInside(writeDir, writeFile);
            if (writeFile.exists()) {
                writeFile.delete();
            }
            writeFile.createNewFile();
            final Charset charset = Charsets.UTF_8;
            final FileOutputStream stream = new FileOutputStream(writeFile);
            final OutputStreamWriter outputWriter = new OutputStreamWriter(stream, charset);
            final BufferedWriter writer = new BufferedWriter(outputWriter, 8192);
            try {
                for (DoubleBridge doubleBridge : doubleBridges) {
                    final FloatFormatter.Companion formatter = FloatFormatter.Companion;
                    final StringBuilder builder = new StringBuilder();
                    builder.append(formatter.formatOneDecimal(doubleBridge.getDeep()));
                    builder.append(",");
                    builder.append(formatter.formatTwoDecimals(doubleBridge.getQc()));
                    builder.append(",");
                    builder.append(formatter.formatTwoDecimals(doubleBridge.getFs()));
                    final String line = builder.toString();
                    writer.write(line);
                    writer.newLine();
                    writer.flush();
                }
            } finally {
                writer.close();
            }
        }

        /**
         * Each line holds the time value appended as is, without formatting, then a comma and jql
         * to two decimals; the file path follows the single-bridge rule.
         */
        public final void writeCrossBoardFile(final List<CrossBoard> crossBoards,
                                              final String constructSiteName,
                                              final String pileNum) throws IOException {
            final File writeDir = this.getCrossBoardDir(constructSiteName);
            final File writeFile = new File(writeDir, (pileNum + Constants.getTxtExt()));
            checkInside(writeDir, writeFile);
            if (writeFile.exists()) {
                writeFile.delete();
            }
            writeFile.createNewFile();
            final Charset charset = Charsets.UTF_8;
            final FileOutputStream stream = new FileOutputStream(writeFile);
            final OutputStreamWriter outputWriter = new OutputStreamWriter(stream, charset);
            final BufferedWriter writer = new BufferedWriter(outputWriter, 8192);
            try {
                for (CrossBoard crossBoard: crossBoards) {
                    final FloatFormatter.Companion formatter = FloatFormatter.Companion;
                    final StringBuilder builder = new StringBuilder();
                    builder.append(crossBoard.getTime());
                    builder.append(",");
                    builder.append(formatter.formatTwoDecimals(crossBoard.getJql()));
                    final String line = builder.toString();
                    writer.write(line);
                    writer.newLine();
                    writer.flush();
                }
            } finally {
                writer.close();
            }
        }

        /**
         * Puts label in column labelIndex and value in the next column of the given row, where jxl
         * Label takes the column first and both indexes are zero-based.
         */
        private final void writeCellPair(WritableSheet sheet, int row, String label, String value, int labelIndex) throws WriteException {
            sheet.addCell(new Label(labelIndex, row, label));
            sheet.addCell(new Label(labelIndex + 1, row, value));
        }

        // Ensures that the target path resolves to a location within the base directory
        private static void checkInside(final File base, final File target) throws IOException {
            // Canonical paths resolve .. and symbolic links before comparing. The separator
            // appended to the prefix stops a sibling such as /data/site2 from passing as inside
            // /data/site, and a target equal to the base is accepted.
            final String basePath = base.getCanonicalPath();
            final String targetPath = target.getCanonicalPath();
            final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
                throw new IOException("Path outside of " + basePath + ": " + targetPath);
            }
        }

        // Rethrows checked exceptions without declaring them
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // Because T is erased, the cast performs no check and the compiler lets a checked
            // Throwable escape undeclared. The RuntimeException return type only allows callers to
            // write throw sneakyThrow(...), since the method never returns.
            throw (T) thrown;
        }

        // Orders resistivity beans by depth, deepest first
        public static final class DescendingDepthComparator implements Comparator<ResistivityBean> {
            @Override
            public final int compare(ResistivityBean first, ResistivityBean second) {
                // Swapping the arguments reverses the natural order, so depths 1.0, 3.0, 2.0 sort
                // to 3.0, 2.0, 1.0.
                return ComparisonsKt.compareValues(second.getDeep(), first.getDeep());
            }
        }
    }
}
