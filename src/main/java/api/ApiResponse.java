package api;

/** The backend's reply wrapper: {"code": 0, "msg": "...", "data": ...}; code 0 is success. */
public class ApiResponse<T> {
    public int code = -1;
    public String msg = "";
    public String message;
    public T data;

    public boolean isSuccess() {
        return code == 0;
    }
}
