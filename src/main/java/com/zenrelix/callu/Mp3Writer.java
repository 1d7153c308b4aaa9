/*
 * Encodes 16-bit mono PCM to MP3 with a LAME encoder and writes it to a file. setAudioData must be
 * called first, since it creates the encoder, the output buffer and the stream. writeData then
 * encodes each chunk, and closeFile flushes the encoder's remaining frames and closes both.
 */
package com.zenrelix.callu;

import android.util.Log;

import com.uraroji.garage.android.lame.Encoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Mp3Writer implements IAudioWriter {

	Encoder encoder = null;
	int mSampleRate = 0;
	int mBitRate = 0;
	byte[] mp3buffer = null;
    FileOutputStream out = null;

	public Mp3Writer()
	{
		
	}
	
	@Override
	public void writeHeader() {
	/*
	 * done by the mp3 encoder
	 */		
	}

	@Override
	public void setAudioData(short channel, short bitsPerSample,
			int sampleRate, short bitrate, int recordingBufferSize, int minBufferSize, String full_file_name) {
		mSampleRate = sampleRate;
		mBitRate = bitrate;
		encoder = new Encoder.Builder(mSampleRate, 1, mSampleRate, mBitRate).create();
		// Example: a minBufferSize of 4096 gives 1.25 × 8192 + 7200 = 17,440 bytes.
		double BUFFER_SIZE = 1.25 * minBufferSize * 2 + 7200;
		int BUFFER_SIZE_INT = (int)BUFFER_SIZE;
		mp3buffer = new byte[BUFFER_SIZE_INT];
		try {
			out = new FileOutputStream(new File(full_file_name));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void writeData(short[] buffer, int size) {
		// The same buffer is passed as left and right channel because the encoder was built for
		// one channel. A result of 0 means no complete frame is ready yet.
		int encResult = encoder.encode(buffer, buffer, size,
				mp3buffer);
		if (encResult < 0) {
			Log.e("", "Encoder failed to encode");
			return;
		}
		if (encResult != 0 && out != null) {
			try {
				out.write(mp3buffer, 0, encResult);
			} catch (IOException exc) {
				Log.e("", "Error writing to mp3 file", exc);
			}
		}

	}

	@Override
	public void closeFile() {
		try {
			final int encResult = encoder.flush(mp3buffer);
			if (encResult != 0 && out != null) {
				out.write(mp3buffer, 0, encResult);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			encoder.close();
		}
	}

}
