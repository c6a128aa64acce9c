// Stand-in for the agent's ctmgetccp utility (not the real one): see exe/ctmgetccp.
import com.zaldetra.ctm.crypto.CtmStringEncryptors;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

public class CtmGetCcp {

	/** args: agent home, then -type SAP -name profile [-TOKEN token] */
	public static void main(String[] args) throws Exception {
		Path home = Paths.get(args[0]);
		String name = null;
		for (int i = 1; i < args.length - 1; i++)
			if (args[i].equals("-name"))
				name = args[i + 1];
		String xml = profileXml(home.resolve(Paths.get("data", "ccp_profiles.dat")), name);
		if (xml == null) {
			System.err.println("Connection profile " + name + " was not found");
			System.exit(1);
		}
		Properties keyAliases = new Properties();
		keyAliases.setProperty("global", home.resolve(Paths.get("data", "keys", "ctm_key.txt")).toString());
		String encrypted = new CtmStringEncryptors(keyAliases).encrypt("AES256CBC", "global", xml, false);
		System.out.println("{");
		System.out.println("  \"name\": \"" + name + "\",");
		System.out.println("  \"data\": \"" + Base64.getEncoder().encodeToString(encrypted.getBytes(StandardCharsets.UTF_8)) + "\"");
		System.out.println("}");
	}

	/** The [name] section of the ini file as <CP><Account_Name>name</Account_Name><KEY>value</KEY>...</CP>. */
	static String profileXml(Path file, String name) throws Exception {
		List<String> lines = Files.readAllLines(file);
		StringBuilder xml = null;
		for (String line : lines) {
			line = line.trim();
			if (line.startsWith("[") && line.endsWith("]")) {
				if (xml != null)
					break;
				if (line.equals("[" + name + "]"))
					xml = new StringBuilder("<CP><Account_Name>" + name + "</Account_Name>");
			} else if (xml != null && !line.isEmpty() && !line.startsWith("#")) {
				String[] keyValue = line.split("\\s+", 2);
				xml.append('<').append(keyValue[0]).append('>').append(keyValue.length > 1 ? escape(keyValue[1]) : "")
						.append("</").append(keyValue[0]).append('>');
			}
		}
		return xml == null ? null : xml.append("</CP>").toString();
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
