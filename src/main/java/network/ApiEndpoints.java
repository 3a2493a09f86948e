package network;

/**
 * The monitor server's endpoints. The system property "monitor.url" points them at another server,
 * such as the replacement in stubs/.
 */
public final class ApiEndpoints {
    public static final String BASE_URL = System.getProperty("monitor.url", "https://www.monitor.example/monitorTC/");
    public static final String LOGIN = BASE_URL + "login.php";
    public static final String USER_INFO = BASE_URL + "userInfo.php";
    public static final String INSERT_EMAIL = BASE_URL + "insertEmail.php";

    private ApiEndpoints() {
    }
}
