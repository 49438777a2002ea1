package y;

import java.util.List;

/** Replacement for the permission library's listener: a() when all are granted, b() with the denied ones. */
public interface b_2 {

    void a();

    void b(List<String> deniedPermissions);
}
