package com.velneza.europefootball.info;

import com.velneza.europefootball.DBHelper;
import com.velneza.europefootball.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that reads the apps list (apps/app with title, type, url, image and description)
 * and stores each app through DBHelper.insertApp. A cancelled task stops it with a
 * SAXException, which createFeed catches and logs.
 */
public class XMLDiscoverAppsHandler extends DefaultHandler
{
	// ===========================================================
	// Constants
	// ===========================================================

	private static final String TAG = "XMLDiscoverAppsHandler";

	// ===========================================================
	// Fields
	// ===========================================================

	private boolean inApp = false;
	private boolean inTitle = false;
	private boolean inType = false;
	private boolean inUrl = false;
	private boolean inImage = false;
	private boolean inDescription = false;

	/**
	 * The app being read; endElement starts a fresh one after every app, inserted or not.
	 */
	private AppItem currentApp = new AppItem();

	private DBHelper mDbHelper;

	private DiscoverApps.DownloadAndParseXMLAppTask mTask;

	// ===========================================================
	// Constructors
	// ===========================================================

	public XMLDiscoverAppsHandler(DiscoverApps.DownloadAndParseXMLAppTask task)
	{
		mTask = task;
	}

	// ===========================================================
	// Methods from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
	{
		setIn(localName.trim(), true);
	}

	@Override
	public void endElement(final String uri, final String localName, final String qName) throws SAXException
	{
		cancelled();

		String name = localName.trim();
		setIn(name, false);

		if (!name.equals("app"))
		{
			return;
		}

		// title and url are NOT NULL in the apps table; type, image and description are optional.
		if (currentApp.title != null && currentApp.url != null)
		{
			URL imageUrl = null;
			if (currentApp.imageUrl != null)
			{
				try
				{
					imageUrl = new URL(currentApp.imageUrl.trim());
				}
				catch (MalformedURLException e)
				{
					Utils.DLog.w(TAG, e.toString());
				}
			}

			mDbHelper.insertApp(currentApp.title.trim(), trim(currentApp.description), imageUrl,
					currentApp.url.trim(), trim(currentApp.appType));
		}
		currentApp = new AppItem();
	}

	@Override
	public void characters(final char ch[], final int start, final int length)
	{
		mTask.pubProgress(1);

		// A parser may split one element's text across several calls, so each field is appended.
		String chars = new String(ch, start, length);

		if (inApp)
		{
			if (inTitle)
			{
				currentApp.title = append(currentApp.title, chars);
			}
			if (inType)
			{
				currentApp.appType = append(currentApp.appType, chars);
			}
			if (inUrl)
			{
				currentApp.url = append(currentApp.url, chars);
			}
			if (inImage)
			{
				currentApp.imageUrl = append(currentApp.imageUrl, chars);
			}
			if (inDescription)
			{
				currentApp.description = append(currentApp.description, chars);
			}
		}
	}

	// ===========================================================
	// Methods
	// ===========================================================

	private void setIn(final String name, final boolean in)
	{
		if (name.equals("app"))
		{
			inApp = in;
		}
		else if (name.equals("title"))
		{
			inTitle = in;
		}
		else if (name.equals("type"))
		{
			inType = in;
		}
		else if (name.equals("url"))
		{
			inUrl = in;
		}
		else if (name.equals("image"))
		{
			inImage = in;
		}
		else if (name.equals("description"))
		{
			inDescription = in;
		}
	}

	private static String append(final String s, final String chars)
	{
		return s == null ? chars : s + chars;
	}

	private static String trim(final String s)
	{
		return s == null ? null : s.trim();
	}

	public void createFeed(final DBHelper dbHelper, final URL url)
	{
		try
		{
			this.mDbHelper = dbHelper;

			// Namespaces on, so localName is reported as Android's parser does.
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			try
			{
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (SAXException e)
			{
				// parser does not support turning off external entities
			}

			xr.setContentHandler(this);

			cancelled();
			mTask.pubProgress(0);
			try (InputStream in = url.openStream())
			{
				xr.parse(new InputSource(in));
			}
			cancelled();
		}
		catch (IOException e)
		{
			Utils.DLog.e(TAG, e.toString());
		}
		catch (SAXException e)
		{
			Utils.DLog.e(TAG, e.toString());
		}
		catch (ParserConfigurationException e)
		{
			Utils.DLog.e(TAG, e.toString());
		}
	}

	private void cancelled() throws SAXException
	{
		if (mTask.isCancelled())
		{
			Utils.DLog.i(TAG, "Cancelled called and retrieved with isCancelled(). Stop operation.");
			throw new SAXException();
		}
	}

}
