// Stand-in for the platform's description of a file to check in.
package com.lanvebex.platform.model.itf;

public interface IStreamCheckinInformations {
}
