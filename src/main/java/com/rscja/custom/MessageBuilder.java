package com.rscja.custom;

public final class MessageBuilder {

    /**
     * 构建消息字符串
     *
     * @param prefix 消息前缀
     * @param value  值
     * @param suffix 消息后缀
     * @return StringBuilder类型的消息
     */
    public static StringBuilder buildMessage(String prefix, int value, String suffix) {
        // No separators are added: ("a=", 5, ";") gives "a=5;". The builder stays open for more
        // appends.
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(value).append(suffix);
        return sb;
    }
}
