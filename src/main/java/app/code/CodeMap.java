package app.code;

import java.util.LinkedHashMap;

/** 삽입 순서를 유지하는 코드 맵 */
public final class CodeMap extends LinkedHashMap {
}
