/*
 * Writes text or bytes to a file, first creating the file and any missing parent directories, and
 * reports success as a boolean instead of throwing.
 */
package com.rscja.utility;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.Writer;

public class FileUtility
{
	public static boolean WriteFile(File file, String content, boolean append)
	{
		try
		{
			// Null or empty content is rejected before anything on disk is created.
			if (content == null || content.length() == 0)
				return false;

			{
				if (!file.exists())
				{
					File dir = file.getParentFile();
					if (!dir.exists())
					{
						dir.mkdirs();
					}
					file.createNewFile();
				}

				if (!file.exists())
					return false;

				// The append flag given to the writer already chooses append or overwrite, so both
				// branches below append when append is true.
				Writer fw = new FileWriter(file, append);
				try
				{
				if (append)

					fw.append(content);
				else
					fw.write(content);
				fw.flush();
				}
				finally
				{
					fw.close();
				}
				return true;
			}

		}
		catch (Exception e)
		{
			Log.e("FileUtility", "FileUtility ex"+e.toString());
			return false;
		}
	}

	/**
	 * Same steps as the text overload, but any exception returns false without being logged.
	 */
	public static boolean WriteFile(File file, byte[] content, boolean append)
	{
		try
		{
			if (content == null || content.length == 0)
				return false;

			{
				if (!file.exists())
				{
					File dir = file.getParentFile();
					if (!dir.exists())
					{
						dir.mkdirs();
					}
					file.createNewFile();
				}

				if (!file.exists())
					return false;

				OutputStream os = new FileOutputStream(file, append);
				try
				{
				os.write(content);
				os.flush();
				}
				finally
				{
					os.close();
				}
				return true;
			}

		}
		catch (Exception e)
		{
			return false;
		}
	}
}
