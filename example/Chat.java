import lanrefen.CMLDatabase;
import lanrefen.CMLDatabaseFactory;
import lanrefen.CMLRobot;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Example: builds a robot from the CML files and folders named on the command line and prints its
 * answer to each line read from standard input.
 */
public class Chat {
	public static void main(String[] args) throws Exception {
		CMLDatabase database = CMLDatabaseFactory.create(args);
		CMLRobot robot = new CMLRobot(database);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null)
			System.out.println(robot.getAnswer("guest", line));
		robot.shutDown();
	}
}
