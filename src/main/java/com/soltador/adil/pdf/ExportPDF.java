/*
 * Writes journal entries to PDF files with iText on Android. exportAllPDF and exportAsPDF run
 * export on an AsyncTask, one call per journal. export paints the first page: a blue background,
 * then an optional photo, a date ribbon, optional weather, and an optional place line and map. It
 * then hands off to addText, which flows the note text over as many pages as it needs and closes
 * the document. export, addImage and addText all read and move the same instance fields (page size
 * and cursor), so addText only works after export has set them for the current entry.
 */
package com.soltador.adil.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfWriter;
import com.soltador.adil.AppConstants;
import com.soltador.adil.dao.JournalDAO;
import com.soltador.adil.util.CommonUtil;
import com.soltador.adil.util.ImageHelper;
import com.soltador.adil.vo.JournalVO;
import com.soltador.common.util.Logger;
import com.soltador.journal.diary.adilfree.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Layout state lives in fields so export and addText share one cursor. currentPosY
 * starts at the page top and moves down as each block is placed, because the PDF origin is the
 * bottom-left corner.
 */
public class ExportPDF {
	private Context mContext;
	/**
	 * Page size in points, truncated to int. currentPosX becomes the left edge of the column right
	 * of the ribbon; currentPosY is the y below which the next block goes.
	 */
	private int docWidth, docHeight, currentPosX, currentPosY;
	private ExportNotesProgress progressCallback;

	public interface ExportNotesProgress {
		public void exportProgress(float progress, String text);

		public void exportCompleted(String message);
	}

	public ExportPDF(Context context) {
		mContext = context;
	}

	public void setProgressCallback(ExportNotesProgress callback) {
		this.progressCallback = callback;
	}

	/**
	 * progressCallback must be set before this call, since it is used here without a null check.
	 * With an empty list, only "Export Completed!" is reported; if any journal fails, how many.
	 */
	public void exportAllPDF() {
		// This task has no onPostExecute, so both callbacks fire on the background thread, not the
		// main thread.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				ArrayList<JournalVO> list = JournalDAO.getInstance(mContext)
						.getAllData();
				String message = "Export Completed!";
				int total = list.size();
				if (total > 0) {
					int i = 0, failed = 0;
					for (JournalVO journal : list) {
						i++;
						// Progress is reported before each journal is written, as a fraction: the
						// 3rd of 4 gives 0.75.
						progressCallback.exportProgress((float) i / total,
								"Exporting " + i + " of " + total + " ...");
						if (!export(journal)) {
							failed++;
						}
					}
					// On full success the folder shown is the parent of the first journal's file,
					// so every journal's file is assumed to share that folder.
					message = failed > 0 ? "PDF export failed for " + failed + " of " + total + " journal(s)"
							: "PDF file(s) exported at "
							+ CommonUtil.getPDFfile(mContext, list.get(0))
									.getParent();
				}
				progressCallback.exportCompleted(message);
				return null;
			}
		}.execute();

	}

	/**
	 * The result reaches the callback in onPostExecute, so on the main thread; unlike
	 * exportAllPDF, the callback may be null here.
	 */
	public void exportAsPDF(final JournalVO journal) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return export(journal);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				showExportResult(result);
			}

			protected void showExportResult(Boolean result) {
				if (progressCallback != null) {
					progressCallback
							.exportCompleted(!result ? "PDF export failed"
									: "Successfully exported to \""
									+ CommonUtil.getPDFfile(mContext, journal)
											.getPath() + "\"");
				}
			}

		}.execute();
	}

	/**
	 * Returns false when the file could not be written; the partial file is then deleted, so the
	 * next export writes it again.
	 */
	private boolean export(final JournalVO journal) {
		FileOutputStream fOut = null;
		try {
			final File destFile = CommonUtil.getPDFfile(mContext, journal);
			// A file at least as new as the journal's updatedAt is kept and counted as success.
			// The comparison assumes updatedAt uses the same milliseconds as lastModified.
			if (destFile.exists()
					&& destFile.lastModified() >= journal.updatedAt) {
				return true;
			}
			destFile.createNewFile();

			fOut = new FileOutputStream(destFile);
			final Document document = new Document();
			PdfWriter writer = PdfWriter.getInstance(document, fOut);
			document.open();
			addMetaData(document);

			// iText's default Document page is A4, 595 by 842 points.
			docHeight = (int) document.getPageSize().getHeight();
			docWidth = (int) document.getPageSize().getWidth();

			currentPosY = docHeight;
			final PdfContentByte cb = writer.getDirectContent();
			cb.saveState();

			// The same full-page fill is repeated for each overflow page in addText.
			cb.setColorFill(new BaseColor(0xFF2B9DDE));
			cb.rectangle(0, 0, docWidth, docHeight);
			cb.fillStroke();
			cb.restoreState();

			// addImage lowers currentPosY by the scaled photo height, so the ribbon and all later
			// blocks start under the photo.
			if (journal.hasPhoto()) {
				addImage(cb, CommonUtil.getSourceImageFile(mContext,
						journal.photo));
			}

			Bitmap bitmap = BitmapFactory.decodeResource(mContext
					.getResources(), R.drawable.ribbon_entry_date_time_pdf);

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

			Image image = Image.getInstance(stream.toByteArray());
			image.setBackgroundColor(new BaseColor(0xFF2B9DDE));
			image.setAlignment(Image.LEFT);

			currentPosX = 5;
			// Bitmap pixels are used directly as points; the ribbon's top edge sits at the cursor,
			// 5 points from the left.
			image.setAbsolutePosition(currentPosX, currentPosY
					- bitmap.getHeight());
			cb.addImage(image);

			// The half width is taken before the 5-point offset is added. For a 100-pixel ribbon,
			// the icon's left edge is at 50, and the text below centres at 55.
			float ribbonCenterX = bitmap.getWidth() / 2;
			Bitmap iconBitmap = BitmapFactory.decodeResource(mContext
					.getResources(), R.drawable.icon_mini_date_time);
			stream = new ByteArrayOutputStream();
			iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

			image = Image.getInstance(stream.toByteArray());
			image.setAlignment(Image.RIGHT);
			image.setAbsolutePosition(ribbonCenterX, currentPosY
					- iconBitmap.getHeight() - 10);
			cb.addImage(image);
			ribbonCenterX += currentPosX;

			BaseFont helvetica = BaseFont.createFont(
					"assets/fonts/HelveticaNeue-Condensed-Bold.ttf",
					BaseFont.IDENTITY_H, true);

			cb.beginText();
			cb.setFontAndSize(helvetica, 20);
			cb.setColorFill(BaseColor.WHITE);
			// Time, month-day and weekday are stacked 27 points apart, measured down from the
			// ribbon's top.
			cb.showTextAligned(Element.ALIGN_CENTER, "" + DateFormat.format("h:mm A", journal.date)
					, ribbonCenterX, currentPosY - 58, 0);
			cb.showTextAligned(Element.ALIGN_CENTER, "" + DateFormat.format("MM-dd", journal.date)
					, ribbonCenterX, currentPosY - 85, 0);
			cb.showTextAligned(Element.ALIGN_CENTER, "" + DateFormat.format("EEE", journal.date)
					, ribbonCenterX, currentPosY - 112, 0);
			cb.endText();
			// Everything right of the ribbon (place, map, note) now starts at this x.
			currentPosX += bitmap.getWidth();

			// Location & maybe weather
			Bitmap locationBitmap = BitmapFactory
					.decodeResource(mContext.getResources(),
							R.drawable.icon_mini_location);

			// The weather icon is scaled to the location icon's height, so the rows match: a
			// 60-pixel icon against a 30-pixel one gives factor 0.5. It sits at the top right and
			// does not move currentPosY.
			if (journal.showW) {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(),
						journal.getWeatherEnum().icon);
				bitmap = ImageHelper.scaleBitmap(bitmap,
						((float) locationBitmap.getHeight()) / bitmap.getHeight());

				stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				image = Image.getInstance(stream.toByteArray());
				image.setAlignment(Image.RIGHT);
				image.setAbsolutePosition(docWidth - 3
						- bitmap.getWidth(), currentPosY - bitmap.getHeight() - 4);
				cb.addImage(image);

				cb.beginText();
				cb.setFontAndSize(helvetica, 18);
				cb.setColorFill(BaseColor.WHITE);
				// The temperature is right-aligned 2 points left of the weather icon.
				cb.showTextAligned(Element.ALIGN_RIGHT,
						journal.tempString() + "° " + AppConstants.WEATHER_UNIT.text,
						docWidth - 5 - bitmap.getWidth(), currentPosY
								- bitmap.getHeight(), 0);
				cb.endText();
			}

			if (journal.showP) {
				stream = new ByteArrayOutputStream();
				locationBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				image = Image.getInstance(stream.toByteArray());
				image.setAlignment(Image.LEFT);

				// Only this branch lowers the cursor before the note. Without showP the note
				// column starts just under the ribbon's top edge.
				currentPosY -= (locationBitmap.getHeight() + 4);
				image.setAbsolutePosition(currentPosX, currentPosY);
				cb.addImage(image);
				if (!TextUtils.isEmpty(journal.place)) {
					cb.beginText();
					cb.setFontAndSize(helvetica, 18);
					cb.setColorFill(BaseColor.WHITE);
					cb.showTextAligned(
							Element.ALIGN_LEFT,
							journal.place,
							currentPosX + locationBitmap.getWidth() + 3,
							currentPosY + 4, 0);
					cb.endText();
				}

				if (!TextUtils.isEmpty(journal.latLng)) {
					// Both callers run export off the main thread, so the map is fetched here and the
					// note is laid out from this entry's own cursor. On failure no map is drawn.
					Bitmap map = null;
					try {
						StringBuilder builder = new StringBuilder(
								"https://maps.googleapis.com/maps/api/staticmap?");
						builder.append("zoom=12");
						builder.append("&scale=1");
						// The map fills the width from the column edge to 3 points short of the
						// page edge. On a 595-point page with currentPosX 105 this asks for
						// 487x125.
						builder.append("&size="
								+ (docWidth - currentPosX - 3)
								+ "x125");
						builder.append("&maptype=satellite");
						builder.append("&sensor=false");
						builder.append("&markers=color:red|"
								+ journal.latLng);
						builder.append("&center=" + journal.latLng);
						// decodeStream yields null for an undecodable response, which addText
						// treats as no map.
						map = BitmapFactory
								.decodeStream(new URL(builder
										.toString()).openStream());
					} catch (final MalformedURLException e) {
						Logger.print(e);
					} catch (final Exception e) {
						Logger.print(e);
					}
					addText(journal, cb, document, map);
				} else {
					addText(journal, cb, document, null);
				}
			} else {
				addText(journal, cb, document, null);
			}
			// Reaching here means addText closed the document; any failure there arrives as the
			// IllegalStateException caught below.
			return true;

		} catch (Exception e) {
			Logger.print(e);
			try {
				if (fOut != null) {
					fOut.close();
				}
			} catch (IOException e2) {
				Logger.print(e2);
			}
			// The path is recomputed because destFile is scoped to the try block.
			CommonUtil.getPDFfile(mContext, journal).delete();
			return false;
		}
	}

	private void addText(final JournalVO journalVO, final PdfContentByte cb,
			final Document document, final Bitmap map) {

		// If encoding or placing the map fails, it is logged and the note is laid out as if there
		// were no map.
		Image mapImage = null;
		if (map != null) {
			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				map.compress(Bitmap.CompressFormat.PNG, 100, stream);
				mapImage = Image.getInstance(stream.toByteArray());
				mapImage.setAlignment(Image.LEFT);
				// The map goes 3 points below the cursor, and the cursor drops past it so the note
				// starts under the map.
				currentPosY -= (3 + map.getHeight());
				mapImage.setAbsolutePosition(currentPosX, currentPosY);
				cb.addImage(mapImage);
			} catch (Exception e) {
				Logger.print(e);
			}
		}

		try {
			BaseFont helvetica = BaseFont.createFont(
					"assets/fonts/HelveticaLTStd-Roman.otf",
					BaseFont.IDENTITY_H, true);

			Chunk ck = new Chunk(journalVO.note);
			ck.setLineHeight(23);
			ck.setFont(new Font(helvetica, 22, Font.NORMAL, BaseColor.WHITE));

			ColumnText columnText = new ColumnText(cb);
			// The first column runs from currentPosX to the right page edge, from 5 points above
			// the bottom to 5 points below the cursor.
			columnText.setSimpleColumn(currentPosX, 5, docWidth,
					currentPosY - 5);
			columnText.setAlignment(Element.ALIGN_LEFT);
			columnText.addText(new Phrase(new Paragraph(ck)));

			int status = columnText.go();

			// Each overflow page gets the background again, and a full-height column at the same
			// left x as the first page.
			while (ColumnText.hasMoreText(status)) {

				document.newPage();
				cb.saveState();
				cb.setColorFill(new BaseColor(0xFF2B9DDE));
				cb.rectangle(0, 0, docWidth, docHeight);
				cb.fillStroke();
				cb.restoreState();

				columnText.setSimpleColumn(currentPosX, 5, docWidth,
						docHeight - 5);
				status = columnText.go();
			}
			// Closing writes the finished PDF; export returns true only after this succeeds.
			document.close();
		} catch (Exception e) {
			Logger.print(e);
			// export reports the failure and removes the partial file.
			throw new IllegalStateException(e);
		}
	}

	private static void addMetaData(Document document) {
		document.addTitle("A Day In Life");
		document.addKeywords("A Day In Life, ADIL, Journal");
		document.addAuthor("A Day In Life");
		document.addCreator("A Day In Life");
	}

	private void addImage(PdfContentByte cb, File file) {
		try {
			Logger.print("IsPresent: " + file.exists());
			// The photo is scaled to the full page width: a 1190-pixel-wide photo on a 595-point
			// page gives factor 0.5.
			float w = docWidth;
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

			if (bitmap.getWidth() != w) {
				float scaleFactor = (w / bitmap.getWidth());
				bitmap = ImageHelper.scaleBitmap(bitmap, scaleFactor);
			}

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			Image image = Image.getInstance(stream.toByteArray());
			image.setAlignment(Image.MIDDLE);
			// The photo is drawn at the left edge, and the cursor moves down by its scaled height.
			currentPosY = currentPosY - bitmap.getHeight();
			image.setAbsolutePosition(0, currentPosY);
			cb.addImage(image);
		} catch (IOException e) {
			Logger.print(e);
		} catch (BadElementException e) {
			Logger.print(e);
		} catch (DocumentException e) {
			Logger.print(e);
		}
	}

	/**
	 * Each call builds a new instance, so separate callers do not share cursor fields.
	 */
	public static ExportPDF getInstance(Context context) {
		return new ExportPDF(context);
	}
}
