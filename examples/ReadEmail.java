import com.jallenix.ea3.bean.EA3EmailBean;
import com.jallenix.ea3.bean.EA3EmailContentBean;
import com.jallenix.ea3.bean.EA3EmailHeaderBean;
import com.jallenix.ea3.bean.EA3EmailMessage;
import com.jallenix.java.mail.EmailMessageParser;
import com.jallenix.java.util.UUID;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Example: reads the .eml file named on the command line and prints its from address, subject,
 * date sent, sender IP and text body.
 */
public class ReadEmail {
	public static void main(String[] args) throws Exception {
		EA3EmailMessage message = EmailMessageParser.load(UUID.randomUUID(), Files.readAllBytes(Paths.get(args[0])));
		EA3EmailBean email = EmailMessageParser.getEmailBean(message);
		EA3EmailHeaderBean headers = EmailMessageParser.getHeaderBean(message);
		EA3EmailContentBean content = EmailMessageParser.getContentBean(message);

		System.out.println("From:      " + email.getFromAddress());
		System.out.println("Subject:   " + email.getSubject());
		System.out.println("Sender IP: " + email.getSenderFromIpAddress());
		System.out.println("Date:      " + headers.getDateSent());
		System.out.println("Text:");
		System.out.println(content.getTextContent());
	}
}
