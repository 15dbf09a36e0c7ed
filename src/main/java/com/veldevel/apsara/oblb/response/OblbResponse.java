package com.veldevel.apsara.oblb.response;

import lombok.Data;

/**
 * Every OBLB answer: errno 0 on success, msg, and the payload in data.
 */
@Data
public class OblbResponse<T> {
    private Integer errno;
    private String msg;
    private T data;
}
