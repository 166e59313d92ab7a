package jp.xx7.pocketmine.util;

public class Core {
}
