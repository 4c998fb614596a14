// Stand-in for the app's native converter library, which was never published: it hands each call
// on to the ffmpeg binary that JAVE's jave-nativebin jars ship, found by JAVE's own locator.
package ffmpeg.ffmpeg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ws.schild.jave.process.ffmpeg.DefaultFFMPEGLocator;

public class LibFfmpeg {
	private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.?\\d*)");
	private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.?\\d*)");

	private static volatile Process process;
	private static volatile boolean cancelled;
	private static volatile String progress = "Waiting,0";

	/**
	 * Writes source's audio to dest, in the format of dest's extension, and blocks until done.
	 * Returns 0 on success and non-zero on failure or after cancelProcess.
	 */
	public static int demuxID3(String source, String dest, String bitrate, String title,
			String album, String artist) {
		cancelled = false;
		progress = "Converting,0";
		try {
			Process p = start(ffmpeg(), "-y", "-i", source, "-vn", "-b:a", bitrate,
					"-metadata", "title=" + title, "-metadata", "album=" + album,
					"-metadata", "artist=" + artist, dest);
			process = p;
			if (cancelled) {
				p.destroy();
			}
			double duration = 0;
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			for (String line; (line = reader.readLine()) != null;) {
				Matcher m = DURATION.matcher(line);
				if (m.find() && duration == 0) {
					duration = seconds(m);
				}
				m = TIME.matcher(line);
				if (m.find() && duration > 0) {
					progress = "Converting," + (int) Math.min(99, seconds(m) * 100 / duration);
				}
			}
			int ret = p.waitFor();
			progress = ret == 0 && !cancelled ? "Done,100" : "Failed,0";
			return cancelled ? 1 : ret;
		} catch (IOException | InterruptedException e) {
			progress = "Failed,0";
			return 1;
		} finally {
			process = null;
		}
	}

	/** "message,percent" of the running conversion. */
	public static String getDemuxProgress() {
		return progress;
	}

	public static void cancelProcess() {
		cancelled = true;
		Process p = process;
		if (p != null) {
			p.destroy();
		}
	}

	/**
	 * "format|duration|bitrate|stream" of the file at path, or "" when ffmpeg can't read it.
	 */
	public static String getCodecInfo(String path) {
		String format = "", duration = "", bitrate = "", stream = "";
		try {
			Process p = start(ffmpeg(), "-hide_banner", "-i", path);
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			for (String line; (line = reader.readLine()) != null;) {
				line = line.trim();
				if (line.startsWith("Input #")) {
					format = line.split(",")[1].trim();
				} else if (line.startsWith("Duration:")) {
					String[] fields = line.split(",");
					duration = fields[0].substring("Duration:".length()).trim();
					bitrate = fields[fields.length - 1].replace("bitrate:", "").trim();
				} else if (line.startsWith("Stream #") && stream.isEmpty()) {
					stream = line.substring(line.indexOf(": ") + 2);
				}
			}
			p.waitFor();
		} catch (IOException | InterruptedException e) {
			return "";
		}
		return duration.isEmpty() ? "" : format + "|" + duration + "|" + bitrate + "|" + stream;
	}

	private static String ffmpeg() {
		return new DefaultFFMPEGLocator().getExecutablePath();
	}

	private static Process start(String... command) throws IOException {
		return new ProcessBuilder(command).redirectErrorStream(true).start();
	}

	private static double seconds(Matcher m) {
		return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
				+ Double.parseDouble(m.group(3));
	}
}
