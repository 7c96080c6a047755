/*
 * Callback contract whose one method hands an implementer a single string for a PDF.
 */
package in.co.gallenix.moryatools.callable;

public interface CallableDownloadPDF {

    void downloadPDF(String pdf);
}
