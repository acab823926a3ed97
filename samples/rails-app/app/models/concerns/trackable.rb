module Trackable
  extend ActiveSupport::Concern
end
