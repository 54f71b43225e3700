package apex.jorje.services.printers.ast;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.PackageDecl;

/**
 * Prints a package name with the separator after each part, so package a.b with "/" gives "a/b/";
 * no package gives "".
 */
public class PackageMatchBlock implements Optional.MatchBlock<PackageDecl, String> {
    private final String separator;

    public PackageMatchBlock(String separator) {
        this.separator = separator;
    }

    public String getSeparator() {
        return separator;
    }

    @Override
    public String _case(Optional.Some<PackageDecl> x) {
        StringBuilder sb = new StringBuilder();
        for (Identifier part : x.value.packageName) {
            // The separator follows every part, including the last, so a name can be appended
            // directly after it.
            sb.append(part.value).append(separator);
        }
        return sb.toString();
    }

    @Override
    public String _case(Optional.None<PackageDecl> x) {
        return "";
    }
}
